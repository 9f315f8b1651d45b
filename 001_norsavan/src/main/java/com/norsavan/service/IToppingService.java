/*
 * Declares one boolean check over a list of BilldetailedTopping entries.
 */
package com.norsavan.service;

import com.norsavan.model.BilldetailedTopping;
import java.util.List;

public interface IToppingService {

    boolean getTpreceivableamount(List<BilldetailedTopping> billdetailedToppings);
}
