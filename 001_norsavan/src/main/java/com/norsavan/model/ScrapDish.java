package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps scrapdish rows. Its only declared field is the key uuid, which the caller must set before
 * an insert.
 */
@Data
@TableName("scrapdish")
public class ScrapDish {

    @TableId(type = IdType.INPUT)
    private String uuid;
}
