/*
 * Mapper for Printerinfotypedishespractice rows over BaseDao, adding one lookup keyed by pdguid,
 * practice id, dish id and pitType.
 */
package com.norsavan.dao;

import com.norsavan.model.Printerinfotypedishespractice;

public interface PrinterinfotypedishespracticeDao extends BaseDao<Printerinfotypedishespractice> {

    Printerinfotypedishespractice getByPracticeidGuidType(String pdguid, Integer practiceid, Integer dishesid, String pitType);
}
