/*
 * Spring service for TableEntity whose IService methods all come from ServiceImpl over
 * MpTableMapper.
 */
package com.norsavan.mp.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.norsavan.mp.entity.TableEntity;
import com.norsavan.mp.mapper.MpTableMapper;
import org.springframework.stereotype.Service;

@Service
public class MpTableServiceImpl extends ServiceImpl<MpTableMapper, TableEntity> implements MpTableService {
}
