package com.norsavan.service;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface PantrybusinesslocService {
}
