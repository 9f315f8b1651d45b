package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps powergroup rows through MyBatis-Plus. The database assigns pgid on insert.
 */
@Data
@TableName("powergroup")
public class Powergroup {

    /**
     * Stored as a string, not a number, so any arithmetic on it needs parsing first.
     */
    private String discountceiling;
    private Integer grade;
    private Integer status;
    private Integer isdownload;
    private String pgno;
    private String pgname;
    /**
     * AUTO: pgid is generated by the database.
     */
    @TableId(type = IdType.AUTO)
    private Integer pgid;
}
