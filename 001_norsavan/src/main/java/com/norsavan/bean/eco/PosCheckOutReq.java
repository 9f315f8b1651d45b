/*
 * Lombok @Data bundle that passes Table, Billlist, CheckOutReq, Userinfo and Billdetailedlist
 * objects together as one argument, plus an ossUrl String.
 */
package com.norsavan.bean.eco;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;
import lombok.Data;

@Data
public class PosCheckOutReq {

    private Table table;
    private Billlist billlist;
    private CheckOutReq checkOutReq;
    private Userinfo userinfo;
    private List<Billdetailedlist> billdetailedlists;
    private String ossUrl;
}
