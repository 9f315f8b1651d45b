/*
 * Declares one judgeSwich operation that takes no arguments and returns nothing.
 */
package com.norsavan.service;

public interface JudgeKdsSwitchService {

    void judgeSwich();
}
