package com.norsavan.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A deposit as the deposit queries answer it: the same fields as CafeteriaDeposit.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CafeteriaDepositRes extends CafeteriaDeposit {
}
