/*
 * Standalone mapper with one write, which takes a SaulPayRepeat and returns nothing.
 */
package com.norsavan.dao;

import com.norsavan.bean.weixin.SaulPayRepeat;

public interface SaulPayRepeatDao {

    void setRepeatPay(SaulPayRepeat saulPayRepeat);
}
