/*
 * Maps a databilltooss row of store ids, prefix, upload type and date list, plus a key list kept
 * only in memory.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("databilltooss")
public class DataBillToOSS {

    private Integer ognId;
    private Integer omsId;
    /**
     * exist = false: ossKey is not a column, so it is set and read only in memory.
     */
    @TableField(exist = false)
    private List<String> ossKey;
    private String prefix;
    private String uploadType;
    private String dateList;
}
