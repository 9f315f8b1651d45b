/*
 * Maps periodschemetime rows: five numbered slots, each a ptid with ptstarttime and isnoenable,
 * where the first slot's fields have no suffix and the later ones end in 2 to 5. The database
 * assigns pstid. ognid is a transient list of ids, while ognnames is the stored text column.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("periodschemetime")
public class Periodschemetime {

    /**
     * The slot times are strings, so this class does no parsing or ordering of them.
     */
    private Integer dailytype;
    private String handtime;
    private Integer isnoenable;
    private Integer isnoenable2;
    private Integer isnoenable3;
    private Integer isnoenable4;
    private Integer isnoenable5;
    private Integer ptid;
    private String ptstarttime;
    private Integer ptid2;
    private String ptstarttime2;
    private Integer ptid3;
    private String ptstarttime3;
    private Integer ptid4;
    private String ptstarttime4;
    private Integer ptid5;
    private String ptstarttime5;
    private String pstno;
    private String dayvalue;
    /**
     * AUTO: the database assigns pstid on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer pstid;
    private String pstname;
    /**
     * Transient: the list is never written, so only ognnames reaches the table. This class does
     * not keep the two consistent.
     */
    @TableField(exist = false)
    private List<Integer> ognid;
    private String ognnames;
    private Integer isdownload;
}
