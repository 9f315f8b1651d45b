/*
 * Declares a cashbox service type with no methods, so any implementer fulfils it.
 */
package com.norsavan.service;

public interface CashboxService {
}
