/*
 * Minimal item reference: an Integer id and a name, with Lombok-generated accessors.
 */
package com.norsavan.bean.hzzp;

import lombok.Data;

@Data
public class ZpOrderItemInfo {

    private Integer id;
    private String name;
}
