package com.norsavan.service;

/**
 * An empty contract with no methods for an implementation to supply.
 */
public interface OrgweixinoralipayService {
}
