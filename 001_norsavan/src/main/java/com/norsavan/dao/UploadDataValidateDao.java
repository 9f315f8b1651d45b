package com.norsavan.dao;

import com.norsavan.model.UploadDataValidate;

public interface UploadDataValidateDao extends BaseDao<UploadDataValidate> {

    void del();

    int getCount(Integer arg0, String jsonMd5);

    UploadDataValidate get(Integer i, String encryptedValue);
}
