/*
 * Bound to managerinspect, yet both fields are exist = false, so MyBatis-Plus maps no column; the
 * object only carries a BusinessSummaryBean and a list of ManagerInspectBean.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.norsavan.bean.BusinessSummaryBean;
import com.norsavan.bean.ManagerInspectBean;
import java.util.List;
import lombok.Data;

@Data
@TableName("managerinspect")
public class ManagerInspect {

    @TableField(exist = false)
    private BusinessSummaryBean bsb;
    @TableField(exist = false)
    private List<ManagerInspectBean> mibList;
}
