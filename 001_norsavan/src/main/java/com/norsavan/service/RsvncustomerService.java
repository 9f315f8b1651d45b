/*
 * Declares a service type that has no methods at all.
 */
package com.norsavan.service;

public interface RsvncustomerService {
}
