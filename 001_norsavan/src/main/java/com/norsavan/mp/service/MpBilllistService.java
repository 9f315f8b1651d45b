/*
 * Service contract for BilllistEntity that takes all of IService's CRUD and batch methods.
 */
package com.norsavan.mp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.norsavan.mp.entity.BilllistEntity;

public interface MpBilllistService extends IService<BilllistEntity> {
}
