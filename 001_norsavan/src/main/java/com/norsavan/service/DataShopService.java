/*
 * Declares one void check over a path string that may throw the checked IOException, which callers
 * must handle.
 */
package com.norsavan.service;

import java.io.IOException;

public interface DataShopService {

    void checkDataShop(String path) throws IOException;
}
