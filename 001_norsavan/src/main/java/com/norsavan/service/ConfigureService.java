/*
 * Declares one query that takes no input and returns a Configure.
 */
package com.norsavan.service;

import com.norsavan.model.Configure;

public interface ConfigureService {

    Configure query();
}
