/*
 * Spring application event carrying two Integer table ids, tid and sourceTid. Both are fixed by
 * the constructor, and there are no setters.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class ChangeTableEvent extends ApplicationEvent {

    private Integer tid;

    private Integer sourceTid;

    public ChangeTableEvent(Object source, Integer tid, Integer sourceTid) {
        super(source);
        this.tid = tid;
        this.sourceTid = sourceTid;
    }

    public Integer getTid() {
        return tid;
    }

    public Integer getSourceTid() {
        return sourceTid;
    }
}
