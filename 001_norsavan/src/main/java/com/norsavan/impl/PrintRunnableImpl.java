/*
 * Holds the arguments for one print job and runs it, for example on a separate thread, by
 * dispatching on type to PrintService1. setParam has to be called before run, because run reads
 * only the fields that setParam assigns. All job state lives in plain fields of this bean, and
 * every call to setParam replaces them.
 */
package com.norsavan.impl;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.service.PrintService1;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PrintRunnableImpl implements Runnable {
    /**
     * Selects the action taken in run. Values from 1 to 5 print, and any other value makes run do
     * nothing.
     */
    int type;
    List<Billdetailedlist> billdetailedlists;
    Billlist billlist;
    Table table;
    String computerip;
    String epno;
    PrintService1 printService1;
    Boolean isNewDishes;

    public void setParam(int type, List<Billdetailedlist> billdetailedlists, Billlist billlist, Table table, String computerip, String epno, PrintService1 printService1, Boolean isNewDishes) {
        this.type = type;
        this.billdetailedlists = billdetailedlists;
        this.billlist = billlist;
        this.table = table;
        this.computerip = computerip;
        this.epno = epno;
        this.printService1 = printService1;
        this.isNewDishes = isNewDishes;
    }

    @Override
    public void run() {
        // Types 1, 3, 4 and 5 all print the order-dishes ticket, each passing a different pair of
        // codes, and only type 1 passes the computer IP. Type 2 prints the customer receipt and is
        // the only type that uses epno.
        switch (type){
            case 1:
                printService1.orderDishesPrint(billlist,billdetailedlists, table,"7","47",isNewDishes,computerip,"",null);
                break;
            case 2:
                printService1.customerPrint(billdetailedlists,billlist,table,epno,computerip,1,1);
                break;
            case 3:
                printService1.orderDishesPrint(billlist,billdetailedlists, table,"8","48",isNewDishes,"","",null);
                break;
            case 4:
                printService1.orderDishesPrint(billlist,billdetailedlists, table,"10","50",isNewDishes,"","",null);
                break;
            case 5:
                printService1.orderDishesPrint(billlist,billdetailedlists, table,"9","49",isNewDishes,"","",null);
                break;
            default:
                break;
        }

    }
}
