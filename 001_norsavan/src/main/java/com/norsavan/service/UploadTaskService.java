/*
 * Declares a task store for UploadTask records: pop a task, save one, reset the failed ones, and
 * delete uploaded ones given an end time.
 */
package com.norsavan.service;

import com.norsavan.model.UploadTask;
import java.util.Date;

public interface UploadTaskService {

    UploadTask popTask();

    UploadTask saveTask(UploadTask uploadTask);

    void resetFailTask();

    void deleteUploadedTask(Date endTime);
}
