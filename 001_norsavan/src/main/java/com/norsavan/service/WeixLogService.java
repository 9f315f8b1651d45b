/*
 * Declares writing a log session for a bill, table and order, and producing an HTML log.
 */
package com.norsavan.service;

public interface WeixLogService {

    void setWeixLogSession(String billno, String tableno, String outorderid, String msgJson, int type);

    void setWeixLogHtml();
}
