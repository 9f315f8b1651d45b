/*
 * Extends BaseDao for UploadTask with fetching a task to process, marking it processing, resetting
 * long-running and failed tasks, deleting by endTime and setting status.
 */
package com.norsavan.dao;

import com.norsavan.model.UploadTask;
import java.util.Date;

public interface UploadTaskDao extends BaseDao<UploadTask> {

    UploadTask getUploadTaskForProcess();

    Integer updateTaskProcessing(String id);

    void resetLongExecuteTask();

    void resetFailTask();

    void deleteUploadedTask(Date endTime);

    void updateStatus(String id, Integer status);
}
