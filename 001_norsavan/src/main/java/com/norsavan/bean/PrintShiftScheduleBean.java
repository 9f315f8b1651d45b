/*
 * Lombok @Data shift print data with the cashier, shift, times and gathering lines as
 * PrintShiftScheduleinfoBean.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class PrintShiftScheduleBean {

    private String cashiername;
    private Integer shift;
    private String starttime;
    private String endtime;
    private List<PrintShiftScheduleinfoBean> gathering;
}
