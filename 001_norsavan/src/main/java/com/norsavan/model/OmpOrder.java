package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("omporder")
public class OmpOrder {

    private String bill_num;
    private String billid;
    private String omp_billid;
    private String omp_fatherbillid;
    private String copy_bill_num;
    private String third_bill_num;
    private String bill_state;
    private String order_source;
}
