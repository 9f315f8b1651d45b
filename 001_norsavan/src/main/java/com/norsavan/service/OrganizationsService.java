/*
 * Declares license creation for an Organizations object, reported as a boolean, and a lookup
 * returning a string-to-string map.
 */
package com.norsavan.service;

import com.norsavan.model.Organizations;
import java.util.Map;

public interface OrganizationsService {

    boolean createLicense(Organizations organizations);

    Map<String, String> getOmpMerchantId();
}
