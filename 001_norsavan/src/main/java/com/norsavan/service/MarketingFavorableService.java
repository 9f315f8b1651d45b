/*
 * Declares an empty service interface with no operations.
 */
package com.norsavan.service;

public interface MarketingFavorableService {
}
