package com.norsavan.bean;

import com.norsavan.model.Mealmarkdishes;
import java.util.ArrayList;
import java.util.List;
import lombok.Data;

@Data
public class BuffetTableBillResp {

    private Integer status;
    private Integer membernum;
    private String datetime;
    private String price;
    private String mealmarkname;
    private Integer meakmarknum;
    private Integer mealmarkid;
    private Integer paynum;
    private Integer nopaynum;
    private ArrayList<Object> crowdlist;
    private List<Mealmarkdishes> mealmarks;
    private List<BuffetMemberResp> buffetpeoples;
}
