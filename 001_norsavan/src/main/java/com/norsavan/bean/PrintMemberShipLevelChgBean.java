package com.norsavan.bean;

import lombok.Data;

@Data
public class PrintMemberShipLevelChgBean {

    private String chguserno;
    private String memberno;
    private String membername;
    private String mbgnamenew;
    private String chgamount;
    private int coinop;
    private int storeop;
    private String computerip;
    private Integer chgtype;
}
