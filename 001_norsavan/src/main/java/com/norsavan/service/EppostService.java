/*
 * Declares an empty interface with no operations for implementers.
 */
package com.norsavan.service;

public interface EppostService {
}
