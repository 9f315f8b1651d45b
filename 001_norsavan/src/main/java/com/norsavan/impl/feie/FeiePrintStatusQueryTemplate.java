/*
 * Offers a retry step for a print-status request, using a data-access object supplied by the
 * caller.
 */
package com.norsavan.impl.feie;

import com.norsavan.bean.FeiePrintStatusReq;
import com.norsavan.dao.feie.FeieDao;

import org.apache.log4j.Logger;

public class FeiePrintStatusQueryTemplate {

 private Logger log = Logger.getLogger(FeiePrintStatusQueryTemplate.class);

    /**
     * No DAO is kept as a field, so each call relies on the one passed in.
     */
    public void retry(FeiePrintStatusReq req, FeieDao feieDao) throws Exception {
}

}
