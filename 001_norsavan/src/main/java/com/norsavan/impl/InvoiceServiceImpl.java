/*
 * Issues electronic invoices for a payment through a remote HTTP invoicing API, turns each
 * returned QR link into a base64 BMP image, and reverses invoices that were issued earlier.
 * invoiceGet checks the stored invoicing settings and a nonzero amount, then writeReceipt calls
 * getInvoiceUrl, which builds a signed JSON request with one detail line from getInvoiceDetail,
 * posts it and joins the returned qrcode and invoicecode values into comma-separated strings.
 * writeReceipt writes these onto the source record and stores one InvoiceInfo row per code.
 * invoiceRed splits a stored code list, queries each code's status, and invoiceDel then deletes it
 * or sends a red request depending on that status. Throughout, type 1 reads billlist and types 2
 * or 3 read bill; the remaining types read cityPayment, though writeReceipt acts on them only when
 * type is 4.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.google.common.base.Joiner;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.norsavan.common.InvoiceUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billlist;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Einvoice;
import com.norsavan.model.InvoiceDel;
import com.norsavan.model.InvoiceDetail;
import com.norsavan.model.InvoiceHead;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.InvoiceQuery;
import com.norsavan.model.InvoiceRed;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgeinvoicestore;
import com.norsavan.service.CacheService;
import com.norsavan.service.InvoiceService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 开票接口实现
 */
@Service
public class InvoiceServiceImpl implements InvoiceService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Supplies the global invoicing settings through getOne and the per-organization taxpayer
     * record through get, keyed by the organization id.
     */
    @Autowired
    private EinvoiceDao einvoiceDao;

    /**
     * Gives the current organization, whose id and number go into every request and stored row.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * Persists the InvoiceInfo rows created after a successful issue.
     */
    @Autowired
    private BillDao billDao;

    /**
     * Returns the base64 QR images of the new invoices, or an empty list when settings are
     * incomplete or the amount is zero. It also updates the passed record through writeReceipt.
     * The object matching type must be non-null: billlist for 1, bill for 2 or 3, cityPayment
     * otherwise.
     */
    @Override
    public List<String> invoiceGet(Billlist billlist, Bill bill, int type, CityPayment cityPayment) {
        Organizations organizations = cacheService.getOrganizations();
        Einvoice einvoice = einvoiceDao.getOne();
        Orgeinvoicestore orgeinvoicestore = einvoiceDao.get(organizations.getOgnid());

        // An empty list is returned both for missing configuration and for a zero amount, so a
        // caller cannot tell these cases apart from the result.
        List<String> qrCodes = new ArrayList<>();
        // 开票配置和企业配置是否为空
        if (einvoice == null || orgeinvoicestore == null || orgeinvoicestore.getTaxpayerId() == null
                || orgeinvoicestore.getTaxpayerId().equals("") || orgeinvoicestore.getTaxpayerKey() == null
                || orgeinvoicestore.getTaxpayerKey().equals("")) {
            return qrCodes;
        }

        // 获取开票金额
        boolean isInvoice = false;
        // The amount is compared exactly with 0.00, so any nonzero value, even a tiny one such as
        // 0.001, leads to an invoice request.
        if (type == 1) {
            isInvoice = billlist.getGrantinvoice() != 0.00;
        } else if (type == 2 || type == 3) {
            isInvoice = bill.getGrantinvoice() != 0.00;
        } else {
            isInvoice = cityPayment.getAmount().doubleValue() != 0.00;
        }

        if (!isInvoice) {
            return qrCodes;
        }

        // 开票操作
        long time = System.currentTimeMillis();
        // The elapsed time measured around this call covers the HTTP round trip and the database
        // insert.
        qrCodes = writeReceipt(billlist, bill, organizations, einvoice, orgeinvoicestore, type, cityPayment);
        log.info("开发票用时--->" + (System.currentTimeMillis() - time) + "ms");
        return qrCodes;
    }

    /**
     * 开票并将发票二维码转为base64图片，同时记录发票信息
     */
    List<String> writeReceipt(Billlist billlist, Bill bill, Organizations organizations, Einvoice einvoice,
            Orgeinvoicestore orgeinvoicestore, int type, CityPayment cityPayment) {

        // The images are added in the same order as the comma-separated links, one image per link.
        List<String> qrcodes = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, String> qrCodeMap = new HashedMap();
        // getInvoiceUrl returns null after any exception or an empty "datas" answer. It returns a
        // map holding two empty strings when the response or its entity is missing, and that map
        // still counts as a success below.
        qrCodeMap = getInvoiceUrl(billlist, bill, organizations, einvoice, orgeinvoicestore, type, cityPayment);
        if (qrCodeMap != null && qrCodeMap.size() != 0) {

            String qrCodeUrl = qrCodeMap.get("qrcode");
            if (!StringUtils.isEmpty(qrCodeUrl)) {
                // Multiple invoices come back as one comma-joined string, so "q1,q2" yields two
                // images in that order.
                String[] strs = qrCodeUrl.split(",");
                for (String qr : strs) {
                    qrcodes.add(getQrTobase64Code(qr));
                }
            }

            if (type == 1) {
                billlist.setQrcode(qrCodeMap.get("qrcode"));
                billlist.setInvoicecode(qrCodeMap.get("invoicecode"));
                billlist.setInvoiceflag(1);
                // The invoice code is stored both as the invoice code and as the invoicelsh value.
                billlist.setInvoicelsh(qrCodeMap.get("invoicecode"));
                // The business type is the first character of the bill number parsed as an int;
                // for example, bill number "2A17" gives 2. A non-digit first character throws
                // NumberFormatException. The paydate of a Billlist is already a string, unlike
                // that of Bill and CityPayment.
                batchInsertInvoiceInfo(billlist.getPaydate(), Integer.parseInt(billlist.getBillno().substring(0, 1)),
                        billlist.getBillid(), billlist.getInvoicecode(), organizations);
            } else if (type == 2 || type == 3) {
                bill.setQrcode(qrCodeMap.get("qrcode"));
                bill.setInvoicecode(qrCodeMap.get("invoicecode"));
                bill.setInvoiceflag(1);
                bill.setInvoicelsh(qrCodeMap.get("invoicecode"));
                // Only Bill records have their upload status reset to 0 after a new invoice.
                bill.setUploadstatus(0);
                batchInsertInvoiceInfo(sdf.format(bill.getPaydate()),
                        Integer.parseInt(bill.getBillno().substring(0, 1)), bill.getBillid(),
                        qrCodeMap.get("invoicecode"), organizations);
            } else if (type == 4) {
                cityPayment.setInvoiceflag(1);
                cityPayment.setQrcode(qrCodeMap.get("qrcode"));
                cityPayment.setInvoicecode(qrCodeMap.get("invoicecode"));
                cityPayment.setInvoicelsh(qrCodeMap.get("invoicecode"));

                // City payments always use business type 4, and their payment id, converted to a
                // string, serves as the bill id.
                batchInsertInvoiceInfo(sdf.format(cityPayment.getPaydate()), 4, String.valueOf(cityPayment.getPaymentid()),
                    qrCodeMap.get("invoicecode"), organizations);
            }

        } else {
            // On failure the record is only flagged 0; nothing is stored and the returned list is
            // empty.
            if (type == 1) {
                billlist.setInvoiceflag(0);
            } else if (type == 2 || type == 3) {
                bill.setInvoiceflag(0);
            } else if (type == 4) {
                cityPayment.setInvoiceflag(0);
            }
        }
        return qrcodes;
    }

    /**
     * Builds one InvoiceInfo per comma-separated code, all sharing the organization, bill id,
     * business type and pay date, and saves them in one batch. For example, "c1,c2" gives two
     * rows. An empty string still gives one row with an empty code, because splitting "" yields a
     * single element.
     */
    void batchInsertInvoiceInfo(String paydate, int businesstype, String billid, String invoicecode,
            Organizations organizations) {

        List<InvoiceInfo> invoiceInfos = new ArrayList<>();
        for (String singleCode : invoicecode.split(",")) {
            InvoiceInfo invoiceInfo = new InvoiceInfo();
            invoiceInfo.setOgnid(organizations.getOgnid());
            invoiceInfo.setBillid(billid);
            invoiceInfo.setInvoicecode(singleCode); // 发票流水号
            invoiceInfo.setBusinesstype(businesstype);
            invoiceInfo.setPaydate(paydate);
            invoiceInfos.add(invoiceInfo);
        }
        billDao.batchInsertInvoice(invoiceInfos);

    }

    /**
     * Builds, signs and posts the issue request. It returns a map whose "qrcode" and "invoicecode"
     * values are comma-joined lists in matching order, or null when an exception occurs or "datas"
     * is missing or empty.
     */
    private Map<String, String> getInvoiceUrl(Billlist billlist, Bill bill, Organizations organizations,
            Einvoice einvoice, Orgeinvoicestore orgeinvoicestore, int type, CityPayment cityPayment) {
        // The client is declared outside the try block so the finally block can close it. It is
        // still null there if the failure happens before it is built.
        CloseableHttpClient client = null;
        try {
            Map<String, String> qrCodeMap = new HashMap<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            InvoiceHead invoiceHead = new InvoiceHead();
            List<InvoiceDetail> items = new ArrayList<>();
            SimpleDateFormat lsh = new SimpleDateFormat("yyyyMMddHHmmss");
            // The request serial number is the organization number, then a yyyyMMddHHmmss
            // timestamp, then the last two characters of the bill number, or "CZ" for city
            // payments. For example, organization number "001" and a bill ending "37" give "001" +
            // 14 timestamp digits + "37". The bill number needs at least two characters.
            String fqqqlsh = organizations.getOgnno() + lsh.format(new Date())
                    + (type == 1 ? billlist.getBillno().substring(billlist.getBillno().length() - 2)
                            : (type == 2 || type == 3)
                                    ? bill.getBillno().substring(bill.getBillno().length() - 2)
                                    : "CZ");
            invoiceHead.setFPQQLSH(fqqqlsh);// 发票请求流水号
            invoiceHead.setXSF_NSRSBH(orgeinvoicestore.getTaxpayerKey());// 销售方纳税识别号
            invoiceHead.setBZ("");// 备注
            invoiceHead.setORGCODE(orgeinvoicestore.getTaxpayerId());// 商户系统号(组织机构代码)
            invoiceHead.setSHMC(organizations.getOgnname());// 商户名称
            invoiceHead.setURL(PathUtil.getWebUrl() + "invoice/electronic.do");// 商户抬头回调地址
            // Only the date part of the pay time, as yyyy-MM-dd, is sent.
            invoiceHead.setRQSJ(type == 1 ? sdf.format(billlist.getPaytime())
                    : (type == 2 || type == 3) ? sdf.format(bill.getPaytime())
                            : sdf.format(cityPayment.getPaytime()));// 日期时间
            // The header total uses the same amount that becomes the single detail line's total,
            // so the header and the line always agree.
            invoiceHead.setJSHJ(type == 1 ? billlist.getGrantinvoice()
                    : (type == 2 || type == 3) ? bill.getGrantinvoice() : cityPayment.getAmount().doubleValue());
            invoiceHead.setLYID(type == 1 ? billlist.getBillno()
                    : (type == 2 || type == 3) ? bill.getBillno() : cityPayment.getSerialno());

            items = getInvoiceDetail(items,
                    type == 1 ? billlist.getGrantinvoice()
                            : (type == 2 || type == 3) ? bill.getGrantinvoice() : cityPayment.getAmount().doubleValue(),
                    einvoice, orgeinvoicestore);

            invoiceHead.setItems(items);

            // 设置post请求路径
            String url = einvoice.getBaseurl() + "?appid=" + einvoice.getAppid() + "&ts="
                    + new Date().getTime();
            GsonBuilder builder = new GsonBuilder();
            // The signature is computed over this exact JSON string, which is also the body sent,
            // so the body must not change after signing.
            String body = builder.create().toJson(invoiceHead);

            log.info("post-url-------------" + url);
            log.info("post-body-------------" + body);

            // The third argument is 0 here and for the query and delete requests, but 1 for the
            // red request.
            String sign = InvoiceUtil.sign(body, einvoice.getPassword(), 0);// 签名
            log.info("电子发票签名------------->" + sign);
            // 初始化请求
            client = HttpClients.custom().build();
            HttpPost httpPost = new HttpPost(url);
            // Type 2 gets 10000 ms for the connection-request, connect and socket timeouts; every
            // other type gets 2000 ms. A timeout ends in the catch block and a null result.
            httpPost.setConfig(RequestConfig.custom().setConnectionRequestTimeout(type == 2 ? 10000 : 2000)
                    .setConnectTimeout(type == 2 ? 10000 : 2000).setSocketTimeout(type == 2 ? 10000 : 2000).build());
            httpPost.addHeader("sign", sign);
            httpPost.addHeader("Content-Type", "application/json");

            StringEntity se = new StringEntity(body.toString(), "UTF-8");
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(se);
            HttpResponse response = client.execute(httpPost);// 触发请求服务
            // 转换返回结果
            String result = "";
            String invoicecode = "";
            // When there is no response or no entity, result and invoicecode stay empty and are
            // returned as such.
            if (response != null) {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity, "UTF-8");
                    log.info("post-result-------------" + result);
                    // The response must have a non-null "datas" member; otherwise the whole issue
                    // is treated as failed.
                    JSONObject jsonObject = JSONObject.fromObject(result);
                    if (jsonObject == null || jsonObject.get("datas") == null
                            || !jsonObject.has("datas")) {
                        log.info("开票结果异常");
                        return null;
                    }

                    // "datas" is re-parsed as a JSON array of objects, each expected to hold
                    // "qrcode" and "invoicecode".
                    List<JSONObject> jsonArray = com.alibaba.fastjson.JSONObject
                            .parseArray(jsonObject.get("datas").toString(), JSONObject.class);
                    if (jsonArray == null || jsonArray.size() == 0) {
                        log.info("post-result-datas-------------发票信息返回空");
                        return null;
                    }
                    // Joiner throws NullPointerException on a null element, so an entry that lacks
                    // "qrcode" or "invoicecode" ends in the catch block and a null result.
                    // Position i in both joined strings belongs to the same invoice.
                    result = Joiner.on(",").join(jsonArray.stream().map(qrcode -> {
                        return qrcode.get("qrcode");
                    }).collect(Collectors.toList()));

                    invoicecode = Joiner.on(",").join(jsonArray.stream().map(qrcode -> {
                        return qrcode.get("invoicecode");
                    }).collect(Collectors.toList()));

                    /* 发票二维码地址获取 */
                    log.info("订单编号({})发票二维码地址------>{}",
                            type == 1 ? billlist.getBillno()
                                    : (type == 2 || type == 3) ? bill.getBillno() : cityPayment.getSerialno(),
                            result);
                }
            }
            qrCodeMap.put("qrcode", result);
            qrCodeMap.put("invoicecode", invoicecode);
            return qrCodeMap;
        } catch (Exception e) {
            // The failure log names the bill or serial number of whichever source the type
            // selects.
            log.info("订单编号{}发票二维码获取失败",
                    type == 1 ? billlist.getBillno()
                            : (type == 2 || type == 3) ? bill.getBillno() : cityPayment.getSerialno());
            log.info(e.getMessage(), e);
            return null;
        } finally {
            // closeQuietly accepts a null client, so an early failure still reaches this line
            // without a second exception.
            HttpClientUtils.closeQuietly(client);
        }

    }


    /**
     * 获取电子发票对象
     * 
     * @param items
     * @param receivedprice --> 去掉优惠的金额
     * @param einvoice
     * @param orgeinvoicestore
     * @return
     */
    private List<InvoiceDetail> getInvoiceDetail(List<InvoiceDetail> items, double receivedprice, Einvoice einvoice,
            Orgeinvoicestore orgeinvoicestore) {

        // A single line with quantity 1 whose total equals the whole amount, so the unit price
        // equals that amount.
        InvoiceDetail invoiceDetail = new InvoiceDetail();
        invoiceDetail.setFPHXZ(0);// 发票行性质
        // A default item name is used when the configured service name is null or empty.
        invoiceDetail.setXMMC(StringUtils.isEmpty(einvoice.getServicename()) ? "餐费" : einvoice.getServicename());// 项目名称
        invoiceDetail.setGGXH("");// 规格型号
        invoiceDetail.setDW("");// 单位
        invoiceDetail.setXMSL(1.0D);// 项目数量
        invoiceDetail.setXMJSHJ(receivedprice);
        // A stored tax rate of 0 maps to 0.03, and any other value maps to 0.06.
        invoiceDetail.setSL(orgeinvoicestore.getTaxrate() == 0 ? 0.03 : 0.06);

        // The passed list is changed in place and returned, so the caller receives the same list
        // object.
        items.add(invoiceDetail);
        return items;
    }

    /**
     * 将文本内容转为二维码
     * 
     * @param link 内容
     * @return 二维码bmp图片的base64编码
     */
    public static String getQrTobase64Code(String link) {
        // Draws a 400x400 QR code, writes it as BMP bytes and returns them base64 encoded.
        // Encoding and writing errors are printed instead of thrown.
        BufferedImage image = null;
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400);
            image = MatrixToImageWriter.toBufferedImage(bitMatrix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "bmp", out);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        byte[] data = out.toByteArray();
        String qrcode_base64 = Base64.encodeBase64String(data);
        return qrcode_base64;
    }

    /**
     * Reverses each stored invoice code in order and stops at the first failure, so codes handled
     * before that failure stay reversed. When the bill is non-null but has no invoice code, this
     * returns true right away without looking at cityPayment. When both arguments are null, it
     * returns true.
     */
    @Override
    public boolean invoiceRed(Bill bill, CityPayment cityPayment) {
        // 发票红冲
        if (bill != null) {
            if (StringUtils.isEmpty(bill.getInvoicecode())) {
                return true;
            }

            String[] invoiceCodes = bill.getInvoicecode().split(",");
            for (int i = 0; i < invoiceCodes.length; i++) {
                log.info("账单({})红冲发票第{}张开始", bill.getBillno(), i + 1);
                // The reversal serial suffix is the last three characters of the bill number
                // followed by paylines*10+i. For example, a bill ending "123" with paylines 2
                // gives "12320" for the first code and "12321" for the second.
                if (!invoiceRed(invoiceCodes[i], cacheService.getOrganizations(),
                        bill.getBillno().substring(bill.getBillno().length() - 3)
                                + String.valueOf(bill.getPaylines() * 10 + i))) {
                    log.info("发票红冲失败-发票流水号({})", invoiceCodes[i]);
                    return false;
                }
                log.info("账单({})红冲发票第{}张结束", bill.getBillno(), i + 1);
            }
        }
        if (cityPayment != null) {
            // 发票红冲
            if (StringUtils.isEmpty(cityPayment.getInvoicecode())) {
                return true;
            }

            String[] invoiceCodes = cityPayment.getInvoicecode().split(",");
            for (int i = 0; i < invoiceCodes.length; i++) {
                log.info("会员充值({})红冲发票第{}张开始", cityPayment.getSerialno(), i + 1);
                // For city payments the suffix is the last three serial characters followed by
                // 10+i. For example, serial ending "456" gives "45610", then "45611".
                if (!invoiceRed(invoiceCodes[i], cacheService.getOrganizations(),
                        cityPayment.getSerialno().substring(cityPayment.getSerialno().length() - 3)
                                + String.valueOf(10 + i))) {
                    log.info("发票红冲失败-发票流水号({})", invoiceCodes[i]);
                    return false;
                }
                log.info("会员充值({})红冲发票第{}张结束", cityPayment.getSerialno(), i + 1);
            }
        }
        return true;
    }

    /**
     * Queries the code's status on the remote service, then hands the parsed answer and the
     * still-open client to invoiceDel. It returns false on a non-"0000" code or any exception.
     */
    private boolean invoiceRed(String invoiceCode, Organizations organizations, String fpqqlsh) {
        Einvoice einvoice = einvoiceDao.getOne();
        Orgeinvoicestore orgeinvoicestore = einvoiceDao.get(organizations.getOgnid());
        if (einvoice == null || orgeinvoicestore == null || orgeinvoicestore.getTaxpayerId() == null
                || orgeinvoicestore.getTaxpayerId().equals("") || orgeinvoicestore.getTaxpayerKey() == null
                || orgeinvoicestore.getTaxpayerKey().equals("")) {

            // Missing settings are reported as success, so the caller goes on as if nothing needed
            // reversing.
            return true;
        }

        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("fpqqlsh", invoiceCode);
        // The signature covers the JSON of this query object, while the request body itself is the
        // form field fpqqlsh.
        InvoiceQuery invoiceQuery = new InvoiceQuery();
        invoiceQuery.setFpqqlsh(invoiceCode);
        // 1:查询逻辑
        String url = einvoice.getBaseurl().replace("qr-with-split", "queryInvoiceStatus") + "?appid="
                + einvoice.getAppid() + "&ts=" + new Date().getTime();
        GsonBuilder builder = new GsonBuilder();
        String body = builder.create().toJson(invoiceQuery);

        // 初始化请求
        CloseableHttpClient client = HttpClients.custom().build();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(
                RequestConfig.custom().setConnectionRequestTimeout(2000).setConnectTimeout(2000).setSocketTimeout(2000).build());

        String sign = null;
        try {
            sign = InvoiceUtil.sign(body, einvoice.getPassword(), 0); // 签名
            httpPost.addHeader("sign", sign);
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();

            Set<String> keySet = reqMap.keySet();
            for (String key : keySet) {
                formparams.add(new BasicNameValuePair(key, reqMap.get(key)));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            HttpResponse response = client.execute(httpPost);// 触发请求服务
            HttpEntity resEntity = response.getEntity();
            // 转换返回结果
            String result = null;
            result = EntityUtils.toString(resEntity, "UTF-8");

            log.info("发票请求-发票开票状态");
            log.info("post-sign-------------" + sign);
            log.info("post-url-------------" + url);
            log.info("post-data-------------" + formparams);
            log.info("post-result-------------" + result);
            JSONObject object = JSONObject.fromObject(result);
            // A response without "code" throws here and is reported as false by the catch block.
            String code = object.get("code").toString();
            if (!code.equals("0000")) {
                return false;
            }
            return invoiceDel(invoiceCode, einvoice, orgeinvoicestore, url, builder, formparams, keySet, object, client,
                            fpqqlsh);
        } catch (Exception e) {
            log.info("红冲发票-签名失败" + e.getMessage(), e);
            return false;
        } finally {
            HttpClientUtils.closeQuietly(client);
        }
    }

    /**
     * Acts on the queried status code. A missing statuscode returns true, "1" sends a delete
     * request, "4" sends a red request, and any other value returns true without a request.
     * Network or parse errors are thrown back to the caller, which reports false.
     */
    private boolean invoiceDel(String invoiceCode, Einvoice einvoice, Orgeinvoicestore orgeinvoicestore,
            String url, GsonBuilder builder, List<NameValuePair> formparams, Set<String> keySet, JSONObject object,
            HttpClient httpClient, String fpqqlsh) throws Exception {
        if (object.get("statuscode") == null) {
            return true;
        }

        String statuscode = object.get("statuscode").toString();
        // 未开票
        if (statuscode.equals("1")) {
            { // 2:删除逻辑
                // The delete call reuses the query URL, including its original ts value, with only
                // the path segment swapped.
                url = url.replace("queryInvoiceStatus", "del");
                HttpPost httpPost = new HttpPost(url);
                httpPost.setConfig(RequestConfig.custom().setConnectionRequestTimeout(2000).setConnectTimeout(2000)
                        .setSocketTimeout(2000).build());
                List<InvoiceDel> invoiceDels = new ArrayList<>();
                InvoiceDel invoiceDel = new InvoiceDel();
                invoiceDel.setFPQQLSH(invoiceCode);
                invoiceDel.setXSF_NSRSBH(orgeinvoicestore.getTaxpayerKey());
                invoiceDels.add(invoiceDel);
                Map<String, String> delMap = new HashMap<>();
                // The delete payload is a one-element JSON array holding the code and the seller
                // tax id, wrapped in a "requestdatas" map. The JSON of that whole map is signed
                // with mode 0.
                delMap.put("requestdatas", builder.create().toJson(invoiceDels));
                String body = builder.create().toJson(delMap);
                String sign = InvoiceUtil.sign(body, einvoice.getPassword(), 0); // 签名
                httpPost.addHeader("sign", sign);
                // The caller's parameter list is cleared and refilled, so it carries only the
                // delete fields.
                formparams.clear();
                keySet.clear();
                keySet = delMap.keySet();
                for (String key : keySet) {
                    formparams.add(new BasicNameValuePair(key, delMap.get(key)));
                }
                httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);// 触发请求服务
                HttpEntity resEntity = response.getEntity();

                // 转换返回结果
                String result = null;

                result = EntityUtils.toString(resEntity, "UTF-8");
                log.info("发票未开具，执行删除操作");
                log.info("post-sign-------------" + sign);
                log.info("post-url-------------" + url);
                log.info("post-data-------------" + formparams);
                log.info("post-result-------------" + result);
                object = JSONObject.fromObject(result);
                String code = object.get("code").toString();
                // Only code "0000" counts as a successful delete.
                if (code.equals("0000")) {
                    return true;
                }
                return false;
            }
        } else if (statuscode.equals("4")) {

            // The status answer nests JSON twice: "data" holds a string whose own "data" holds the
            // invoice details with fpHm and fpDm. A missing key at any level throws.
            String result = object.get("data").toString();
            object = JSONObject.fromObject(result);
            result = object.get("data").toString();
            JSONObject fpxxObj = JSONObject.fromObject(result);
            String fpHm = fpxxObj.get("fpHm").toString();
            String fpDm = fpxxObj.get("fpDm").toString();
            log.info("fpHm==============" + fpHm);
            log.info("fpDm==============" + fpDm);

            // 3:红冲逻辑
            url = url.replace("queryInvoiceStatus", "red");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setConfig(RequestConfig.custom().setConnectionRequestTimeout(2000).setConnectTimeout(2000)
                    .setSocketTimeout(2000).build());
            List<InvoiceRed> InvoiceReds = new ArrayList<InvoiceRed>();
            InvoiceRed invoiceRed = new InvoiceRed();
            // 在主流水号前面加上时间戳
            SimpleDateFormat lsh = new SimpleDateFormat("yyyyMMddHHmmss");
            // The red serial number is the current yyyyMMddHHmmss timestamp followed by the
            // caller's suffix; for example, 14 digits then "12321".
            String fqqqlshStr = lsh.format(new Date()) + fpqqlsh;
            invoiceRed.setFPQQLSH(fqqqlshStr);
            invoiceRed.setFpDm(fpDm);
            invoiceRed.setFpHm(fpHm);
            InvoiceReds.add(invoiceRed);

            Map<String, String> redMap = new HashMap<>();
            redMap.put("requestdatas", builder.create().toJson(InvoiceReds));
            // Unlike the delete request, only the array JSON is signed, and mode 1 is used; the
            // form still sends it under "requestdatas".
            String sign = InvoiceUtil.sign(builder.create().toJson(InvoiceReds), einvoice.getPassword(), 1); // 签名
            httpPost.addHeader("sign", sign);
            formparams.clear();
            keySet.clear();
            keySet = redMap.keySet();
            for (String key : keySet) {
                formparams.add(new BasicNameValuePair(key, redMap.get(key)));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);// 触发请求服务
            HttpEntity resEntity = response.getEntity();
            result = EntityUtils.toString(resEntity, "UTF-8");
            log.info("发票已开，执行红冲操作");
            log.info("post-sign-------------" + sign);
            log.info("post-url-------------" + url);
            log.info("post-data-------------" + formparams);
            log.info("post-result-------------" + result);
            object = JSONObject.fromObject(result);
            String code = object.get("code").toString();
            // Only code "0000" counts as a successful reversal.
            if (code.equals("0000")) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }
}
