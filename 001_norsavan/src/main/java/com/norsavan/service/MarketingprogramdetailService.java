/*
 * Declares an empty service interface with no methods.
 */
package com.norsavan.service;

public interface MarketingprogramdetailService {
}
