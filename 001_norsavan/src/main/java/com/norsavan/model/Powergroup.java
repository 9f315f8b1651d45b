package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("powergroup")
public class Powergroup {

    private String discountceiling;
    private String grade;
    private Integer status;
    private Integer isdownload;
    private String pgno;
    private String pgname;
    private Integer pgid;
}
