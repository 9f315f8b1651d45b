/*
 * Declares an empty contract with no methods, usable only as a type.
 */
package com.norsavan.service;

public interface BusinesslocmenuService {
}
