/*
 * Group of RemarkBean options with its groupid, selectflag, selectcount, backcolor, order and
 * remarktypename.
 */
package com.norsavan.bean.remark;

import java.util.List;
import lombok.Data;

@Data
public class RemarkGroup {

    private Integer groupid;
    private Integer selectflag;
    private Integer selectcount;
    private String backcolor;
    private Integer order;
    private String remarktypename;
    private List<RemarkBean> remarks;
}
