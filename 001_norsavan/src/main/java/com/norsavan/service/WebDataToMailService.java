/*
 * Declares sending web data to a monitor or by mail, syncing daily settlements for a date and
 * organizations to the monitor, and syncing org data for a date.
 */
package com.norsavan.service;

import com.norsavan.bean.DataToEmail;
import com.norsavan.bean.OrgToMonitor;
import java.util.List;

public interface WebDataToMailService {

    void sendWebDataToMonitor();

    List<DataToEmail> syncDailySettlementToMonitor(String date);

    List<OrgToMonitor> syncOrganizationsToMonitor();

    void sendWebDataToMail();

    int syncOrgData(String date);
}
