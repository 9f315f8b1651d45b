/*
 * Maps a dishstatus row describing one bill detail line's dish, counts, package ids, waiting time
 * and status.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("dishstatus")
public class DishStatus {

    /**
     * The camelCase fields here map to underscored columns when MyBatis-Plus's default
     * camel-to-underscore mapping is on; no key field is declared.
     */
    private Integer billDetailId;
    private String dishName;
    private Double dishCount;
    private Double dishCZCount;
    private Integer packageFlag;
    private Integer packageItemId;
    private Integer waitingTime;
    private Integer dishStatus;
    private Date dishTime;
    private String practicename;
}
