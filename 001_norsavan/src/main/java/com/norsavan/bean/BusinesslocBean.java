package com.norsavan.bean;

import com.norsavan.model.Businessloccdm;
import java.util.List;
import lombok.Data;

@Data
public class BusinesslocBean {

    private String status;
    private Integer blid;
    private String blno;
    private String ognid;
    private String blname;
    private String order;
    private List<Businessloccdm> businessloccdmList;
}
