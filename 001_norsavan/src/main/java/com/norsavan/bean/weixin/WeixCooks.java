/*
 * A cooking option with an id, a name and a Double aprice.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixCooks {

    private String id;
    private String name;
    private Double aprice;
}
