package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class DictionaryBean {

    private List<Integer> brand;
    private Integer dnid;
}
