/*
 * Declares one no-argument operation, reapirOrder, that returns a result map.
 */
package com.norsavan.service;

import java.util.Map;

public interface IRepairService {

    Map<String, Object> reapirOrder();
}
