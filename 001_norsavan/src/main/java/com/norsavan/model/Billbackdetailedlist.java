package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;

/**
 * Returned lines in their own table, with the columns of Billbackdetailed.
 */
@TableName("billbackdetailedlist")
public class Billbackdetailedlist extends Billbackdetailed {
}
