/*
 * Maps pmsprinterinfo rows through MyBatis-Plus. It uses a database-generated Long key and
 * camel-case fields.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("pmsprinterinfo")
public class PmsPrinterInfo {

    /**
     * Under the default camel-to-underscore mapping, printIp and its camel-case neighbours map to
     * print_ip and the like.
     */
    private String printIp;
    private String printName;
    private String printType;
    private String workstationName;
    private String rawData;
    /**
     * The key is a Long assigned by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer printerInfoId;
}
