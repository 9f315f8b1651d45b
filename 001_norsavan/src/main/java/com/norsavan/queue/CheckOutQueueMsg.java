/*
 * Holds a failed checkout request for retry: its URL, JSON body, and the changeItem state and
 * request.
 */
package com.norsavan.queue;

import com.norsavan.bean.eco.EcoChangeItemReq;

import lombok.Data;

@Data
public class CheckOutQueueMsg {

    private String url;

    private String json;

    //是否调用过changeItem true 调用过
    private Boolean changeItemFlag;

    //changeItem所传的请求参数
    private EcoChangeItemReq changeItemReq;

}
