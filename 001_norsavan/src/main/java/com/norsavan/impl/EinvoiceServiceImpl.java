/*
 * Passes e-invoice store reads and writes straight to EinvoiceDao. Lookups go by org id or by the
 * given POS number, and updates and inserts take a parameter map. Each method returns the DAO's
 * result unchanged.
 */
package com.norsavan.impl;

import com.norsavan.dao.EinvoiceDao;
import com.norsavan.model.Orgeinvoicestore;
import com.norsavan.service.EinvoiceService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EinvoiceServiceImpl implements EinvoiceService {
  @Autowired
  private EinvoiceDao einvoiceDao;

  @Override
  public com.norsavan.model.Orgeinvoicestore get(int ognid) {
    return einvoiceDao.get(ognid);
  }

  @Override
  public Orgeinvoicestore getByOgnno(String posNo) {
    return einvoiceDao.getByOgnno(posNo);
  }

  @Override
  public int update(Map<String, Object> params) {
    return einvoiceDao.update(params);
  }

  @Override
  public int insert(Map<String, Object> params) {
    return einvoiceDao.insert(params);
  }
}
