/*
 * Two no-argument max-number reads, both returning boxed Integers that can be null.
 */
package com.norsavan.dao;

public interface KdsDishDao {

    Integer getMaxDishNo();

    Integer getMaxPackageNo();
}
