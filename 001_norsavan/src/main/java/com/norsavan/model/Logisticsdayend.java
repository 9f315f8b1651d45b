/*
 * Maps a logisticsdayend row; it holds both a Date createdate and a String date, plus isok and
 * epno.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("logisticsdayend")
public class Logisticsdayend {

    private Integer isok;
    private Date createdate;
    private String date;
    private String epno;
}
