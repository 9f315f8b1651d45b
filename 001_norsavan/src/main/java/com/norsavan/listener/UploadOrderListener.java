/*
 * Handles upload events. Order-upload events are only logged, and only after the publishing
 * transaction commits. Upload-success events mark the matching bill's upload status as 1 when the
 * task type is 1, 2 or 5.
 */
package com.norsavan.listener;

import com.norsavan.dao.BillDao;
import com.norsavan.event.UploadOrderEvent;
import com.norsavan.event.UploadSuccessEvent;
import com.norsavan.model.UploadTask;
import com.norsavan.service.DataToCloudService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
public class UploadOrderListener {

    private final Logger log = LoggerFactory.getLogger(UploadOrderListener.class);

    @Autowired
    private DataToCloudService dataToCloudService;
    @Autowired
    private BillDao billDao;

    /**
     * Fires only after the publishing transaction commits, and then on the asyncTask executor.
     * With no active transaction, Spring drops the event by default.
     */
    @Async("asyncTask")
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    public void handleUploadOrder(UploadOrderEvent event) {
        log.info("receive UploadOrderEvent");
    }

    @EventListener
    public void handleUploadSuccess(UploadSuccessEvent event) {
        UploadTask task = event.getTask();
        log.info("receive handleUploadSuccess >> begin type:{} bizId:{}", task.getType(), task.getBizId());
        // Other task types, for example type 3, are logged but leave the bill's upload status
        // unchanged.
        if (1 == task.getType() || 2 == task.getType() || 5 == task.getType()) {
            billDao.updateUploadStatus(task.getBizId(), 1);
        }
        log.info("receive handleUploadSuccess >> end");
    }

}
