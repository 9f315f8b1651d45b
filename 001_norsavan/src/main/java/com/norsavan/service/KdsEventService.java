/*
 * Declares three no-argument operations, none of which returns a value.
 */
package com.norsavan.service;

public interface KdsEventService {

    void kdsEvent();

    void kdsWeight();

    void kdsSellOut();
}
