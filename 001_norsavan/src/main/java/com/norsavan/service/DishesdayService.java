/*
 * Declares an empty service interface with no methods for implementers to provide.
 */
package com.norsavan.service;

public interface DishesdayService {
}
