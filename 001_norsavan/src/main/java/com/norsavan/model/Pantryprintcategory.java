package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("pantryprintcategory")
public class Pantryprintcategory {

}
