package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * One call to an outside interface, kept so a failed call can be sent again when the network is
 * back (CarryOverDateService.saveNetworkInterfaceCall and the auto* retries).
 */
@Data
@TableName("networkinterfacecall")
public class NetworkInterfaceCall {

    @TableId(type = IdType.AUTO)
    private Integer id;
    private Integer type;
    private String method;
    private String params;
    private String msg;
    private Integer success;
    private String url;
    private String remark;
    private Date createtime;
}
