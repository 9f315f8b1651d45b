package com.norsavan.service;

/**
 * Declares no methods, so any implementing class owes nothing through this type.
 */
public interface PantryService {
}
