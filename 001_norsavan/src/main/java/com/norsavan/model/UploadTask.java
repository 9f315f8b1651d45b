/*
 * Row of uploadtask holding a type, payload text, status, retry count, bizId and the Date fields
 * createTime, bizTime and executeTime.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("uploadtask")
public class UploadTask {

    private Integer type;
    private String payload;
    private Integer status;
    private Date createTime;
    private String bizId;
    private Date bizTime;
    private String ext1;
    private String ext2;
    /**
     * INPUT: id must be set before insert.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    private Date executeTime;
    private Integer retry;
    private Long ts;
}
