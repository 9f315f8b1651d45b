/*
 * A dish line with uuid, id, number, name, count, price, editflag and remark. Its list field holds
 * child lines of the same type, so lines can nest to any depth.
 */
package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class WeixOrderToPos {

    private String uuid;
    private Integer id;
    private String dishesno;
    private String dishesname;
    private Double count;
    private Double price;
    private Boolean editflag;
    private String remark;
    private List<WeixOrderToPos> weixOrderToPosList;
}
