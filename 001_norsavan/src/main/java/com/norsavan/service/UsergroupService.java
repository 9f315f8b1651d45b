/*
 * Declares a user-group service type with no methods, so any implementer fulfils it.
 */
package com.norsavan.service;

public interface UsergroupService {
}
