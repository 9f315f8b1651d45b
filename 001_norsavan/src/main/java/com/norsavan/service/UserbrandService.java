/*
 * Declares a user-brand service type with no methods, so any implementer fulfils it.
 */
package com.norsavan.service;

public interface UserbrandService {
}
