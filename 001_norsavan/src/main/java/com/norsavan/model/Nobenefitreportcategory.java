package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("nobenefitreportcategory")
public class Nobenefitreportcategory {

    private String rcid;
}
