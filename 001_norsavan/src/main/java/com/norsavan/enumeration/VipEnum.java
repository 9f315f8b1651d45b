package com.norsavan.enumeration;

/**
 * Member CRM types of the Acewill member system, as the CRM type setting holds them.
 */
public enum VipEnum {

    //微生活标准版
    ACEWILL_NORMAL(1),
    //微生活青春版
    ACEWILL_YOUTH(4);

    private final int value;

    VipEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
