package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("parametersetting")
public class Parametersetting {

    @TableId(type = IdType.AUTO)
    private Integer pmsid;
    private Integer kds;
    private Integer kdstype;
    private Integer saulpay;
    private Integer printertype;
    private Integer choosepayment;
    private Integer isopentable;
    private String suid;
    private Integer islogisticsopen;
    private Integer choosedishesflag;
    private Integer meituansplit;
    private String maxonline;
    private Integer preform;
    private Integer takeoutstatus;
    private Integer checkoutinvoice;
    private Integer ecotype;
    private Integer sqmarley;
    private Integer queueflag;
    private Integer value11;
    private String shopkey;
    private Integer isprint;
    private Integer prelocktable;
    private Integer tablepaymentcode;
    private Integer isopenkds;
    private Integer ognid;
    private Integer calculated;
    private Integer value10;
    private Integer dirtytable;
    private Integer checkoutogn;
    private Integer iswuye;
    private Integer isbillAB;
    private Integer checkoutvaluate;
    private Integer preformogn;
    private Integer printcustomerorrecoverflag;
    private Integer iswaiterconfirm;
    private String ispayconfirm;

    /**
     * Whether paid orders need a confirmation at the POS in the given order mode (the order
     * platform's orderMode): 1 when ispayconfirm lists that mode, 0 otherwise. ispayconfirm holds
     * the modes as a comma-separated list, for example "3,5"; empty or null means no mode.
     */
    public int getIsPayConfirm(int orderMode) {
        if (ispayconfirm == null || ispayconfirm.trim().isEmpty()) {
            return 0;
        }
        for (String mode : ispayconfirm.split(",")) {
            if (mode.trim().equals(String.valueOf(orderMode))) {
                return 1;
            }
        }
        return 0;
    }
}
