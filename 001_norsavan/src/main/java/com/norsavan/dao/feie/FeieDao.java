package com.norsavan.dao.feie;

import com.norsavan.bean.FeiePrintStatusReq;
import java.util.List;

public interface FeieDao {

    List<FeiePrintStatusReq> queryExceptionOrder();
}
