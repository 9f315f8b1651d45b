package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps property rows. The class has no declared key, so MyBatis-Plus by-id operations do not
 * apply.
 */
@Data
@TableName("property")
public class Property {

    private Integer switchs;
    private Integer billAB;
    private String user;
    private String password;
    private String url;
    private String transactionnumber;
    private String shopnumber;
    private String propertyname;
    private String propertyno;
}
