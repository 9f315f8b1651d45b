/*
 * Lombok @Data request whose jointableidlist is typed List<Object>, so its items need a cast when
 * read as a specific type.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class JoinTableReq {

    private String epno;
    private List<Object> jointableidlist;
    private int type;
    private Integer groupno;
}
