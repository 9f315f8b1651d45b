/*
 * Maps an organizationstype row: otno, otname, status and isdownload under an rtid that the
 * database generates and copies back on insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("organizationstype")
public class Organizationstype {

    @TableId(type = IdType.AUTO)
    private Integer rtid;
    private Integer isdownload;
    private String otno;
    private String otname;
    private Integer status;
}
