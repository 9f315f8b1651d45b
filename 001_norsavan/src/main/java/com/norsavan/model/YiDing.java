/*
 * Reservation row of the yiding table that is also read from JSON. Every Date field is parsed by
 * the nested PlatformTime deserializer instead of Jackson's default. status, confirmcode and
 * is_dish start at 0, so a new object holds 0 rather than null for them unless they are set. No
 * @TableId is declared.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.norsavan.common.DateFormatThreadLocal;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import lombok.Data;

@Data
@TableName("yiding")
public class YiDing {

    private String resv_order;
    private Integer status = 0;
    @JsonDeserialize(using = PlatformTime.class)
    private Date cancleresvtime;
    private String changetable_code;
    private String table_code;
    private Integer resv_num;
    private String remark;
    private Integer ognid;
    private Integer confirmcode = 0;
    private Integer confirmstatus;
    private String vip_phone;
    private Integer is_dish = 0;
    private Integer sitnum;
    @JsonDeserialize(using = PlatformTime.class)
    private Date sittime;
    @JsonDeserialize(using = PlatformTime.class)
    private Date created_at;
    @JsonDeserialize(using = PlatformTime.class)
    private Date paytime;
    private Double payamount;
    private String billid;
    private String app_user_code;
    @JsonDeserialize(using = PlatformTime.class)
    private Date changetabletime;
    private String confirmmsg;
    private String vip_name;
    private String meal_type_code;
    @JsonDeserialize(using = PlatformTime.class)
    private Date dest_time;

    /**
     * 易订平台的时间是门店本地时间的文本 "yyyy-MM-dd HH:mm:ss"
     */
    public static class PlatformTime extends JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            try {
                // Each thread takes its own formatter from the ThreadLocal, because a DateFormat
                // keeps parse state and cannot be shared. DateFormat.parse ignores any text after
                // a full match.
                return DateFormatThreadLocal.ymdhms.get().parse(p.getText());
            } catch (ParseException e) {
                // handleWeirdStringValue lets registered Jackson problem handlers supply a Date.
                // With none registered it throws InvalidFormatException, so a bad time fails the
                // whole read instead of becoming null.
                return (Date) ctxt.handleWeirdStringValue(Date.class, p.getText(), e.getMessage());
            }
        }
    }
}
