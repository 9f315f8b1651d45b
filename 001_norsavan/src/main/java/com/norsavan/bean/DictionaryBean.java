package com.norsavan.bean;

import com.norsavan.model.Dictionary;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A dictionary entry with the ids of the brands it is linked to.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DictionaryBean extends Dictionary {

    private List<Integer> brand;
}
