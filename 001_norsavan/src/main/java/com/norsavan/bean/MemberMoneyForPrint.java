package com.norsavan.bean;

import lombok.Data;

@Data
public class MemberMoneyForPrint {

    private String memberno;
    private String membername;
    private String membergrade;
    private int cashConsume;
    private int coinConsume;
    private int storeConsume;
    private int freeCoin;
    private int freeCash;
    private int cashOp;
    private int coinOp;
    private Double storeOp;
    private int couponconsume;
}
