/*
 * Maps one row of the databaseinfo table: a typed record with a backup path, a description, an
 * epno, a creation date and a completion flag.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("databaseinfo")
public class DatabaseInfo {

    private Integer type;
    /**
     * INPUT: the caller must supply the did string before insert.
     */
    @TableId(type = IdType.INPUT)
    private String did;
    private String backuppath;
    private String descinfo;
    private String epno;
    private String createdate;
    private Integer iscomplete;
}
