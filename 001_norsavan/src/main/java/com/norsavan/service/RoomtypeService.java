/*
 * Declares a service type with no methods of its own.
 */
package com.norsavan.service;

public interface RoomtypeService {
}
