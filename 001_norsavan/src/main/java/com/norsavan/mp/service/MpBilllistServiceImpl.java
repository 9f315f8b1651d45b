/*
 * Spring service implementing MpBilllistService. ServiceImpl supplies every method through
 * MpBilllistMapper, so nothing is added here.
 */
package com.norsavan.mp.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.norsavan.mp.entity.BilllistEntity;
import com.norsavan.mp.mapper.MpBilllistMapper;
import org.springframework.stereotype.Service;

@Service
public class MpBilllistServiceImpl extends ServiceImpl<MpBilllistMapper, BilllistEntity> implements MpBilllistService {
}
