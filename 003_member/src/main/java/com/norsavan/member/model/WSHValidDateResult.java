/*
 * Carries a coupon's validity period as five strings with getters and setters, every one starting
 * as an empty string rather than null. No method parses or checks the dates, so the format noted
 * for start_date and end_date is not enforced here.
 */
package com.norsavan.member.model;

/**
 * 优惠券有效期信息
 */
public class WSHValidDateResult {

    public String date_type ="";//有效期类型 1：XXXX-XX-XX～XXXX-XX-XX 2：领取后XX天 3：领取后XX月 4：领取后XX季度
    public String date_unit ="";//日期类型
    /**
     * Held as text like the other fields; nothing here turns it into a number.
     */
    public String date_num ="";
    public String start_date ="";//          -- 开始时间(格式如XXXX-XX-XX）
    public String end_date ="";//          -- 结束时间(格式如XXXX-XX-XX）

    public String getDate_type() {
        return date_type;
    }

    public void setDate_type(String date_type) {
        this.date_type = date_type;
    }

    public String getDate_unit() {
        return date_unit;
    }

    public void setDate_unit(String date_unit) {
        this.date_unit = date_unit;
    }

    public String getDate_num() {
        return date_num;
    }

    public void setDate_num(String date_num) {
        this.date_num = date_num;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }


}
