/*
 * Entity for billdetailedpractice: one cooking-practice charge on a bill line; no key is declared.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billdetailedpractice")
public class BilldetailedPractice {

    private Integer practiceid;
    private Integer practicetype;
    private Double practiceamount;
    private Integer ognid;
    /**
     * Holds the line id as a String, while Billdetailed keeps billdetailedid as an Integer.
     */
    private String billdetailid;
}
