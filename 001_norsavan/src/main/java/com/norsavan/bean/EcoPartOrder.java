package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class EcoPartOrder {

    private List<EcoPartOrderDetail> partItem;
}
