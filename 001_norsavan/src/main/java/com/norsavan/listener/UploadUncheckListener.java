/*
 * Registers a Spring component that holds only a logger and handles no events.
 */
package com.norsavan.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UploadUncheckListener {

    private final Logger log = LoggerFactory.getLogger(UploadUncheckListener.class);

}
