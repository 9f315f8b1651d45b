/*
 * Holds a Boolean success flag, one Billdetailedlist item and four Billdetailedlist lists named
 * all, delete, insert and update.
 */
package com.norsavan;

import com.norsavan.model.Billdetailedlist;
import java.util.List;
import lombok.Data;

@Data
public class ChangeMealMarkBean {

    private Boolean success;
    private Billdetailedlist mealMarkItem;
    private List<Billdetailedlist> all;
    private List<Billdetailedlist> delete;
    private List<Billdetailedlist> insert;
    private List<Billdetailedlist> update;
}
