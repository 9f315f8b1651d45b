/*
 * Marks bills as payment-confirmed and lists the tables whose bills are, or are not yet,
 * confirmed. Both operations run only when the cached parameter setting enables pay confirmation
 * for the current order mode. payConfirm rejects a shared sub-table before flagging the bill,
 * while getPayConfirmTableList keeps one bill per table, loads those tables in display order,
 * drops child tables and builds translated response rows. Problems come back as result codes with
 * message keys rather than exceptions.
 */
package com.norsavan.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.norsavan.bean.ApiResult;
import com.norsavan.bean.weixin.req.PayConfirmReq;
import com.norsavan.bean.weixin.req.PayConfirmTableListReq;
import com.norsavan.bean.weixin.resp.PayConfirmTableResp;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Parametersetting;
import com.norsavan.mp.entity.BilllistEntity;
import com.norsavan.mp.entity.TableEntity;
import com.norsavan.mp.service.MpBilllistService;
import com.norsavan.mp.service.MpTableService;
import com.norsavan.service.CacheService;
import com.norsavan.service.IPayConfirmService;
import com.norsavan.service.LanguageDicService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PayConfirmServiceImpl implements IPayConfirmService {

    @Autowired
    private MpBilllistService billService;

    @Autowired
    private MpTableService tableService;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private LanguageDicService languageDicService;

    @Override
    public ApiResult<Object> payConfirm(PayConfirmReq req) {
        if (req == null || StringUtils.isEmpty(req.getBillNo())) {
            return ApiResult.result("1", "Parametererror");
        }
        Parametersetting setting = cacheService.getParameterSetting();
        // A missing setting or a value of 0 for the current order mode turns the feature off for
        // both methods.
        if (setting == null || setting.getIsPayConfirm(OrderPlatformWebSocketServiceImpl.orderMode) == 0) {
            return ApiResult.fail();
        }
        //共享桌台不能确认支付
        if (StringUtils.isNotEmpty(req.getTableNo()) && req.getTableNo().contains("-")) {
            // A dash alone does not block the request: for example, tableNo "12-2" is rejected
            // only if some row with that number has a non-zero fatherid.
            int count = tableService.count(Wrappers.<TableEntity>lambdaQuery().eq(TableEntity::getTableno, req.getTableNo()).ne(TableEntity::getFatherid, 0));
            if (count > 0) {
                return ApiResult.result("1", "SharedTableCanNotBeConfirmed");
            }
        }
        // Every bill row carrying this bill number gets the flag, and success is returned without
        // looking at how many rows changed.
        billService.update(Wrappers.<BilllistEntity>lambdaUpdate().eq(BilllistEntity::getBillno, req.getBillNo()).set(BilllistEntity::getIsPayConfirmed, 1));
        return ApiResult.success();
    }

    @Override
    public ApiResult<PayConfirmTableResp> getPayConfirmTableList(PayConfirmTableListReq req) {
        if (req == null || req.getIsConfirmed() == null) {
            return ApiResult.result("1", "Parametererror");
        }
        Parametersetting setting = cacheService.getParameterSetting();
        if (setting == null || setting.getIsPayConfirm(OrderPlatformWebSocketServiceImpl.orderMode) == 0) {
            return ApiResult.fail();
        }
        // The reducer keeps the last bill seen for each table id, so when table 7 has two matching
        // bills, the later one in list order supplies printflag and member. Only those three
        // columns are loaded.
        Map<Integer, BilllistEntity> tableMap = billService.list(Wrappers.<BilllistEntity>lambdaQuery()
                .eq(BilllistEntity::getIsPayConfirmed, req.getIsConfirmed() ? 1 : 0)
                .select(BilllistEntity::getTableid, BilllistEntity::getPrintflag, BilllistEntity::getMember)
        ).stream().collect(Collectors.groupingBy(BilllistEntity::getTableid, Collectors.reducing(null, (s1, s2) -> s2)));
        if (CollUtil.isEmpty(tableMap)) {
            // Returning here means the table query below never runs with an empty id set.
            return ApiResult.setList(new ArrayList<>());
        }
        List<PayConfirmTableResp> tables = tableService.list(Wrappers.<TableEntity>lambdaQuery()
                .in(TableEntity::getTableid, tableMap.keySet()).orderByAsc(TableEntity::getOrderField)
                .select(TableEntity::getTableid, TableEntity::getTablename, TableEntity::getBlid, TableEntity::getFatherid, TableEntity::getTableno, TableEntity::getTablestatus, TableEntity::getResvOrder))
                .stream()
                .filter(t -> req.getBlId() == null || t.getBlid().equals(req.getBlId()))
                .filter(t -> t.getFatherid() == null || t.getFatherid() == 0)
                .map(t -> {
                    String tableName = t.getTablename();
                    // The part of the table number after its last dash is appended to the name, so
                    // name "A1" with tableNo "12-3" becomes "A1-3".
                    if (StringUtils.isNotEmpty(tableName) && t.getTableno().contains("-")) {
                        tableName += "-" + StringUtils.substringAfterLast(t.getTableno(), "-");
                    }
                    tableName = languageDicService.baseDataTranslate("table", t.getTableid(), tableName);
                    PayConfirmTableResp resp = new PayConfirmTableResp();
                    resp.setTableId(t.getTableid()).setTableNo(t.getTableno()).setTableName(tableName).setBlId(t.getBlid())
                            .setTableStatus(t.getTablestatus()).setResvOrder(t.getResvOrder())
                            .setPrintFlag(tableMap.get(t.getTableid()).getPrintflag()).setMember(tableMap.get(t.getTableid()).getMember());
                    return resp;
                })
                .collect(Collectors.toList());
        return ApiResult.setList(tables);
    }
}
