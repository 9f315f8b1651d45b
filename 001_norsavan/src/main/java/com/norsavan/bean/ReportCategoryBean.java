/*
 * Lombok @Data report category with its father id and name, plus a list of remark maps keyed by
 * String.
 */
package com.norsavan.bean;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class ReportCategoryBean {

    private Integer fatherid;
    private Integer rcid;
    private List<Map<String, Object>> rcRemarkList;
    private String rcname;
    private String fathername;
}
