/*
 * Declares no methods, so implementers owe callers nothing through this type.
 */
package com.norsavan.service;

public interface BusinessloccdmService {
}
