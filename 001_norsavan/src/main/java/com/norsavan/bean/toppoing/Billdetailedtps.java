/*
 * Bill detail row with its ids, dates and times as strings, tppricea and count as Double, and
 * amounts.
 */
package com.norsavan.bean.toppoing;

import lombok.Data;

@Data
public class Billdetailedtps {

    private String billid;
    private String calendate;
    private String paydate;
    /**
     * benefitflag is an Integer that stays null when unset, while ismaterial and isback are
     * primitive ints that default to 0; tpreceivableamount and realprice are held as strings.
     */
    private Integer benefitflag;
    private String operatetime;
    private String sendtime;
    private String billdetailedid;
    private Double tppricea;
    private Double count;
    private int ismaterial;
    private String billdetailedtpid;
    private String tpreceivableamount;
    private String realprice;
    private String tpid;
    private int isback;
}
