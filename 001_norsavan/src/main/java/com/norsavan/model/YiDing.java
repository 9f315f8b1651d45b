package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("yiding")
public class YiDing {

    private String resv_order;
    private Integer status;
    private Date cancleresvtime;
    private String changetable_code;
    private String table_code;
    private Integer resv_num;
    private String remark;
    private Integer ognid;
    private Integer confirmcode;
    private Integer confirmstatus;
    private String vip_phone;
    private Integer is_dish;
    private Integer sitnum;
    private Date sittime;
    private Date created_at;
    private Date paytime;
    private Double payamount;
    private String billid;
    private String app_user_code;
    private Date changetabletime;
    private String confirmmsg;
    private String vip_name;
    private String meal_type_code;
    private Date dest_time;
}
