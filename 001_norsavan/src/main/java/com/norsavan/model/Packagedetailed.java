/*
 * Maps packagedetailed rows through MyBatis-Plus. The database generates the key on insert; all
 * other fields are plain nullable columns.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("packagedetailed")
public class Packagedetailed {

    private Integer dishesid;
    private Integer pdtype;
    private Integer dnid;
    private String dishesname;
    private Integer guqingflag;
    /**
     * The key is named packaged, not id, and AUTO means the database assigns it on insert.
     * MyBatis-Plus then copies the generated value back into this field.
     */
    @TableId(type = IdType.AUTO)
    private Integer packaged;
    private Integer pdid;
    private Double czcount;
    private Double rpjiajiaamount;
    private Integer rpdid;
    private Double count;
    private Double price;
    private Integer practiceid;
    private Integer maxcount;
    private String ipadpic;
}
