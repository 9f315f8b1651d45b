/*
 * Declares one operation, tagsUpdate, with no arguments and no result.
 */
package com.norsavan.service;

public interface VipTagService {

    void tagsUpdate();
}
