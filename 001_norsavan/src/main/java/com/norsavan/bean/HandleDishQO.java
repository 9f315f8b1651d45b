/*
 * Lombok @Data bundle of one back-dishes request, a list of free-dishes requests and one transfer
 * request.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class HandleDishQO {

    private BackDishesReq backDishesReq;
    private List<FreeDishesReq> freeDishesReqList;
    private TransferDishesReq transferDishesReq;
}
