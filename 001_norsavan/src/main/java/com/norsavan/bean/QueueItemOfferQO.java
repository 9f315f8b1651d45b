/*
 * Lombok @Data pair of an OpenTableReq and a QueueItem.
 */
package com.norsavan.bean;

import com.norsavan.model.QueueItem;
import lombok.Data;

@Data
public class QueueItemOfferQO {

    private OpenTableReq openTable;
    private QueueItem queueItem;
}
