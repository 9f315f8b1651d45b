/*
 * Contract with one lookup that returns a Map<String, Object> for a given int ognid.
 */
package com.norsavan.service;

import java.util.Map;

public interface AdvertisingsettingsService {

    Map<String, Object> getAdvertisingsettingsByOgnid(int ognid);
}
