/*
 * Declares an empty service interface, so implementers have nothing to provide.
 */
package com.norsavan.service;

public interface EmporgService {
}
