/*
 * Event carrying one UploadTask, given at construction and replaceable through setTask; the task
 * is held by reference, not copied.
 */
package com.norsavan.event;

import com.norsavan.model.UploadTask;

import org.springframework.context.ApplicationEvent;

public class UploadSuccessEvent extends ApplicationEvent {

    private UploadTask task;

    public UploadSuccessEvent(Object source, UploadTask task) {
        super(source);
        this.task = task;
    }

    public UploadTask getTask() {
        return task;
    }

    public void setTask(UploadTask task) {
        this.task = task;
    }
}
