/*
 * Declares an empty interface, so implementers provide nothing.
 */
package com.norsavan.service;

public interface MergeTableService {
}
