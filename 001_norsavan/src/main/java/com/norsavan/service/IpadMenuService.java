/*
 * Declares an empty service interface, so implementers provide no methods.
 */
package com.norsavan.service;

public interface IpadMenuService {
}
