package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;

@Data
@TableName("packmandatory")
public class PackMandatory {

    private String selnum;
    private List<MandatoryItem> items;
}
