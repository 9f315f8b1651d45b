package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;

/**
 * Gifted lines in their own table, with the columns of Billfreedetailed.
 */
@TableName("billfreedetailedlist")
public class Billfreedetailedlist extends Billfreedetailed {
}
