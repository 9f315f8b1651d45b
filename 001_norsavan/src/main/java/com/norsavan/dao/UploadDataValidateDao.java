/*
 * Extends BaseDao for UploadDataValidate with a bulk del, plus a count and a get keyed by
 * uploadType and encryptedValue together.
 */
package com.norsavan.dao;

import com.norsavan.model.UploadDataValidate;

public interface UploadDataValidateDao extends BaseDao<UploadDataValidate> {

    void del();

    int getCount(Integer uploadType, String encryptedValue);

    UploadDataValidate get(Integer uploadType, String encryptedValue);
}
