/*
 * Static logging entry points keyed by an id, taking bill detail items or bill ids, with a named
 * SLF4J logger and a switch set to false.
 */
package com.norsavan.log;

import com.norsavan.model.Billdetailedlist;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeadLockDebugLogger {

    private final static Logger log = LoggerFactory.getLogger("DeadLockDebugLogger");

    private final static boolean SWITCHER = false;

    public static void info(String id, Collection<Billdetailedlist> list) {
    }

    public static void info(String id, Billdetailedlist... item) {
    }

    public static void infoByIds(String id, String billId, Collection<String> ids) {
    }

}
