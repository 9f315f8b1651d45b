package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps preprintinfo rows through MyBatis-Plus. The key pid comes from the caller, paytime is kept
 * as text and createdate as a date.
 */
@Data
@TableName("preprintinfo")
public class PrePrintinfo {

    private String paytime;
    private String billid;
    private Integer source;
    private String computerip;
    private String orderid;
    /**
     * INPUT: pid must be set before an insert, since MyBatis-Plus generates nothing here.
     */
    @TableId(type = IdType.INPUT)
    private String pid;
    private Date createdate;
    private Integer status;
    private String epno;
    private Integer ognid;
    private String serverip;
}
