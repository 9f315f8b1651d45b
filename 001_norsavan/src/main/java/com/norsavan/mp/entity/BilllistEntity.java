package com.norsavan.mp.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billlistentity")
public class BilllistEntity {

}
