/*
 * Declares a user-organisation service type with no methods, so any implementer fulfils it.
 */
package com.norsavan.service;

public interface UserorgService {
}
