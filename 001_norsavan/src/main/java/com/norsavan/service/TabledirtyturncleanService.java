/*
 * Declares a service type with no methods at all.
 */
package com.norsavan.service;

public interface TabledirtyturncleanService {
}
