/*
 * Lombok @Data bean that pairs one brandid with Integer lists of mbgid and mbgtype values.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class MembergradeBean {

    private Integer brandid;
    private List<Integer> mbgid;
    private List<Integer> mbgtype;
}
