/*
 * Builds a transaction record for a finished bill and posts it to an external gateway, returning
 * the QR code content that comes back. pushServiceInfo fills a PushServiceInfoReq from the table,
 * the bill and the user. It loads the bill's detail lines through BilldetailedlistDao and reduces
 * them with getProductsReq, and sendToAcewill wraps the JSON in a parameter map and posts it. An
 * empty reply or a nonzero errcode is logged and yields an empty string, not an exception.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.member.model.Employees;
import com.norsavan.member.model.ProductsReq;
import com.norsavan.member.model.PushServiceInfoReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CrmRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CrmRequestServiceImpl implements CrmRequestService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Override
    public String pushServiceInfo(Table table, Billlist billList, Userinfo userinfo) {
        // Stays empty unless the gateway answers with errcode 0 and a qrCodeContent value, so
        // every failure path handled here returns "".
        String evaluateUrl = "";
        PushServiceInfoReq pushServiceInfoReq = new PushServiceInfoReq();
        pushServiceInfoReq.setPayment_mode(1);
        pushServiceInfoReq.setTable_id(table.getTableno());
        // Random UUID with its hyphens stripped, giving a fresh 32-character id for each push.
        pushServiceInfoReq.setBiz_id(UUID.randomUUID().toString().replace("-",""));
        // Amounts are sent in hundredths: ComputeUtil combines the bill's total consume and
        // voucher consume and scales them by 100.0, and the int cast drops any fraction that
        // remains.
        pushServiceInfoReq.setConsume_amount((int)ComputeUtil.mul(ComputeUtil.add(billList.getTotalconsume(), billList.getVouchernoconsume()), 100.0));
        // Payment amount is always set equal to the consume amount.
        pushServiceInfoReq.setPayment_amount(pushServiceInfoReq.getConsume_amount());
        // Anonymous ArrayList subclass whose initializer adds a single entry for the current user.
        pushServiceInfoReq.setEmployees(new ArrayList<Employees>(){
            {
                add(getEmployees(userinfo));
            }
        });
        // Detail lines for this bill id are filtered and merged before they become product
        // entries.
        pushServiceInfoReq.setProducts(getProductsReq(billdetailedlistDao.getByBillid(billList.getBillid())));

        String result = sendToAcewill("pushServiceInfo", JSON.toJSONString(pushServiceInfoReq));
        if (StringUtils.isEmpty(result)) {
            logger.info("非会员交易数据推送接口调用失败,微生活未返回结果");
        } else {
            // The reply is nested: the top-level object carries a list field whose text is parsed
            // again to reach errcode and res.
            JSONObject gateway_resp = JSONObject.parseObject(result);
            JSONObject wlife_resp = JSONObject.parseObject(gateway_resp.get("list").toString());
            // ObjectUtils.equals takes a missing errcode without throwing, and only a value equal
            // to the Integer 0 counts as success.
            if(!ObjectUtils.equals(wlife_resp.get("errcode"), 0)){
                logger.info("非会员交易数据推送接口调用失败,参考微生活返回结果");
            }else{
                JSONObject evaluateUrlJson = JSONObject.parseObject(wlife_resp.get("res").toString());
                // A reply without qrCodeContent still counts as success but yields an empty URL.
                evaluateUrl = evaluateUrlJson.get("qrCodeContent") == null ? "" : evaluateUrlJson.get("qrCodeContent").toString();
            }
        }
        return evaluateUrl;
    }

    /**
     * Posts one gateway call: method names the remote operation, bizContent carries the JSON body,
     * and posNo is the cached organization's ognno.
     */
    private String sendToAcewill(String method, String bizContent){
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put("bizContent", bizContent);
        params.put("posNo", cacheService.getOrganizations().getOgnno());
        params.put("sign", "");
        params.put("timeStamp", "");
        params.put("version", "");
        logger.info("请求微生活Start----------{}",JSON.toJSONString(params));
        // Target is the configured gateway base URL plus pzgateway.do, with 2000 as the last
        // argument to HttpClientUtils.toPost; its raw reply, possibly empty, goes back to the
        // caller.
        String result = HttpClientUtils.toPost(PathUtil.getGatewayUrl() + "pzgateway.do", params,2000);
        logger.info("请求微生活End----------{}", result);
        return result;
    }

    /**
     * Maps the logged-in user to the single employee entry: code from epno, name from epname,
     * avatar from the photo URL, with a fixed role value of 1.
     */
    Employees getEmployees(Userinfo userinfo) {
        Employees employees = new Employees();
        employees.setEmp_code(userinfo.getEpno());
        employees.setEmp_name(userinfo.getEpname());
        employees.setEmp_avatar(userinfo.getUserPhotoUrl());
        employees.setEmp_role(1);
        return employees;
    }

    /**
     * Turns bill detail lines into product entries in three passes: filter, merge by dish number,
     * then map.
     */
    List<ProductsReq> getProductsReq(List<Billdetailedlist> billdetailedlists) {
        // Keeps only lines whose backflag, involveid, freeflag and packageitemid are all 0; a line
        // with any of them nonzero is left out of the push.
        billdetailedlists = billdetailedlists.stream().filter(i -> {
            if (i.getBackflag() == 0
                    && i.getInvolveid() == 0
                    && i.getFreeflag() == 0
                    && i.getPackageitemid() == 0) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        //相同dishes合并为一条数据
        List<Billdetailedlist> billdetailedlist_forCrm = new ArrayList<>();
        // Each line is looked up by dish number in the merged list, so the first line seen for a
        // dish becomes the kept entry and later ones fold into it. The kept object is the DAO's
        // own Billdetailedlist, so its count and remark are changed in place.
        billdetailedlists.forEach(o -> {
            if (billdetailedlist_forCrm.stream().filter(i -> i.getDishesno().equals(o.getDishesno())).count() > 0) {
                Billdetailedlist exist_itme = billdetailedlist_forCrm.stream().filter(i -> i.getDishesno()
                        .equals(o.getDishesno())).collect(Collectors.toList()).get(0);
                // Counts are added through ComputeUtil and remarks are joined with commas. For
                // example, dish A01 with remarks "spicy" and then "spicy,no ice" ends with
                // "spicy,spicy,no ice".
                exist_itme.setCount(ComputeUtil.add(exist_itme.getCount(), o.getCount()));
                if(!StringUtils.isEmpty(o.getRemark())) {
                    if (StringUtils.isEmpty(exist_itme.getRemark())) {
                        exist_itme.setRemark(o.getRemark());
                    } else {
                        exist_itme.setRemark(exist_itme.getRemark().concat(",").concat(o.getRemark()));
                    }
                }
            } else {
                billdetailedlist_forCrm.add(o);
            }
        });

        List<ProductsReq> productsReqs = new ArrayList<>();
        billdetailedlist_forCrm.forEach(o -> {
            ProductsReq productsReq = new ProductsReq();
            productsReq.setName(o.getDishesname());
            productsReq.setNo(o.getDishesno());
            // Num is the merged count as text; price is the unit pricea scaled by 100.0 and
            // truncated to int, like the bill amounts.
            productsReq.setNum(String.valueOf(o.getCount()));
            productsReq.setPrice((int)ComputeUtil.mul(o.getPricea(), 100.0));
            productsReq.setIs_activity(1);

            productsReq.setTags(new ArrayList<>());
            if (!StringUtils.isEmpty(o.getRemark())) {
                // Splitting the joined remark and skipping repeats drops duplicates but keeps
                // first-seen order, so the A01 example gives the tags spicy and no ice. An empty
                // remark leaves the empty list set above.
                String[] remarks =o.getRemark().split(",");
                List<String> tags = new ArrayList<>();
                for (String tag : remarks
                     ) {
                    if (!tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
                productsReq.setTags(tags);
            }

            productsReqs.add(productsReq);
        });
        return productsReqs;
    }
}
