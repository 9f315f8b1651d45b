/*
 * Cloud-upload pair for MemberShipLevelChgBean rows: a list read and an upload-status change per
 * bean.
 */
package com.norsavan.dao;

import com.norsavan.bean.MemberShipLevelChgBean;
import java.util.List;

public interface MemberShipLevelChgDao {

    List<MemberShipLevelChgBean> getNoUploadDataForCloud();

    void changeUploadStatus(MemberShipLevelChgBean member);
}
