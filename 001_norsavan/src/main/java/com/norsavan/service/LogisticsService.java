/*
 * Declares an empty interface with no methods for implementers.
 */
package com.norsavan.service;

public interface LogisticsService {
}
