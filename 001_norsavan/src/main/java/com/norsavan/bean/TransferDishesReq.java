/*
 * Lombok @Data request carrying a list of Strings and a list of TransferDishesInfo entries, plus
 * two table Strings.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class TransferDishesReq {

    private String epNo;
    private List<String> billDetailedList;
    private List<TransferDishesInfo> transferdishes;
    private String sourceTableNo;
    private String targetTableNo;
    /**
     * isPlot is an int, so Lombok names its accessors getIsPlot and setIsPlot.
     */
    private int isPlot;
}
