/*
 * Declares an empty interface, so implementers have nothing to provide.
 */
package com.norsavan.service;

public interface MarketingprogramService {
}
