/*
 * Declares one checkOrder operation that takes no arguments and returns nothing.
 */
package com.norsavan.service;

public interface IOrderCheckService {

    void checkOrder();
}
