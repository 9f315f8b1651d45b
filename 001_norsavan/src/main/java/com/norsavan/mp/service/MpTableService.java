/*
 * Service contract for TableEntity with the inherited IService CRUD and batch methods.
 */
package com.norsavan.mp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.norsavan.mp.entity.TableEntity;

public interface MpTableService extends IService<TableEntity> {
}
