/*
 * Holds seven distinct int constants, 1 through 7, that tag upload task kinds; callers compare
 * plain ints against them.
 */
package com.norsavan.contant;

public class UploadTaskType {

    public static final int TYPE_ORDER_PINZHI = 1;

    public static final int TYPE_ORDER_OMP = 2;

    public static final int TYPE_MEMBERSHIP_POINTS = 3;

    public static final int TYPE_ORDER_PMS = 4;

    public static final int TYPE_INVALID_ORDER_OMP = 5;

    public static final int TYPE_OPEN_ORDER_PINZHI = 6;

    public static final int TYPE_BZB_MINIPROGRAM_ORDER = 7;

}
