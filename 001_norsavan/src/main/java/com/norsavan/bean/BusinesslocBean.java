/*
 * Holds one business location with its status, number, name, order and a list of Businessloccdm
 * rows.
 */
package com.norsavan.bean;

import com.norsavan.model.Businessloccdm;
import java.util.List;
import lombok.Data;

@Data
public class BusinesslocBean {

    private Integer status;
    private Integer blid;
    private String blno;
    private Integer ognid;
    private String blname;
    private Integer order;
    private List<Businessloccdm> businessloccdmList;
}
