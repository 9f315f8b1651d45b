/*
 * Declares an empty service interface, so implementers take on no required methods.
 */
package com.norsavan.service;

public interface DictionaryService {
}
