/*
 * Declares one lookup that returns RemarkGroup lists for an int rcid.
 */
package com.norsavan.service;

import com.norsavan.bean.remark.RemarkGroup;
import java.util.List;

public interface IRemarkService {

    List<RemarkGroup> remarkGroupGet(int rcid);
}
