"""
Stand-ins for the payment gateways; all answer "unpaid" until a test marks an order paid through
POST /__admin/paid (the store program never calls that path):

- the mobile-payment gateway (Alipay, WeChat and Aomi channels of MobilepayApi), on the head-office
  gateway host, port 18081, path /mobilepay/<method> (payTrade, payMicropay, refundTrade, payRefund,
  and any query / cancel method), JSON MobileParameter in, {code, msg, paymentAccount} out;
- the Aomi local server, port 18088: /th/getPayment?settleDate= answers the settlement file URL,
  /th/file/<name>.xlsx the statement built from the Aomi payments kept (paid or refunded that day);
- the payment centre (PaymentCenter, DB mobilepayment.centreurl), port 18095: /<method> with
  prepay, queryOrder, queryRefund, refund, authcodetoopenid, JSON in, {code, msg, bizData} out;
- Meituan AllinPay QR pay (MeituanAllinPayServiceImpl), port 18100: /qrpay/order/push, cancel,
  refund, result/query, JSON in, {code: 200 | other, msg, content} out (code 200 on result/query
  means paid, so an unpaid order answers another code).
"""

import hashlib
import io
import zipfile
from xml.sax.saxutils import escape

from .core import (LOCK, STATE, as_list, file_put, int_or, json_resp, loads_loose, now_ms, now_str,
                   payment_find, payment_register, payment_unique, seeder, to_fen)


def secrets():
    return STATE.store("pay_secrets")


# ============================================================================================
# Mobile-payment gateway (/mobilepay/<method>)

ID_KEYS = ("out_trade_no", "out_bill_no", "outTradeNo", "orderNo", "bizOrderNo", "posOrderNo", "trade_no",
           "out_refund_no")


def ids_of(d, keys=ID_KEYS):
    return [d.get(k) for k in keys if isinstance(d, dict) and d.get(k) not in (None, "")]


def payment_account(rec, biz, pay_type):
    return {"paybillno": rec["ids"][0], "trade_no": rec["trade_no"], "amount": rec.get("amount_fen") or 0,
            "paytype": pay_type, "payStatus": 2 if rec["status"] == "refunded" else 0,
            "paytime": rec.get("paid_at"), "billno": (biz or {}).get("out_bill_no")}


def mobilepay(req, m):
    method = m.group("method")
    p = req.json if isinstance(req.json, dict) else None
    if p is None:
        return json_resp({"code": "1", "msg": "请求不是JSON"})
    biz = loads_loose(p.get("bizContent") or "{}")
    biz = biz if isinstance(biz, dict) else {}
    pay_type = int_or(p.get("payType"), 0)
    service = {1: "mobilepay-alipay", 2: "mobilepay-wechat", 3: "mobilepay-aomi"}.get(pay_type, "mobilepay")
    ids = ids_of(biz)
    low = method.lower()
    with LOCK:
        if "refund" in low:
            rec = payment_find(*ids)
            if rec is None:
                return json_resp({"code": "1", "msg": "交易不存在"})
            if rec["status"] != "paid":
                return json_resp({"code": "1", "msg": "交易未支付或已退款（%s）" % rec["status"]})
            rec["status"] = "refunded"
            rec["refunded_at"] = now_str()
            rec["refunds"].append({"method": method, "biz": biz, "time": now_str()})
            return json_resp({"code": "0", "msg": "退款成功", "paymentAccount": payment_account(rec, biz, pay_type)})
        if method in ("payTrade", "payMicropay") or low.startswith("pay") and "query" not in low:
            if not ids:
                return json_resp({"code": "1", "msg": "缺少商户订单号"})
            amount = to_fen(biz["total_amount"]) if "total_amount" in biz else int_or(biz.get("total_fee"))
            rec = payment_register(service, ids, amount, {"method": method, "biz": biz, "time": now_str()},
                                   {"channel": pay_type, "auth_code": biz.get("auth_code")})
            if rec["status"] == "paid":
                return json_resp({"code": "0", "msg": "支付成功", "paymentAccount": payment_account(rec, biz, pay_type)})
            return json_resp({"code": "1", "msg": "用户支付中，未支付", "trade_state": "USERPAYING"})
        rec = payment_find(*ids)
        if rec is None:
            return json_resp({"code": "1", "msg": "交易不存在"})
        if "cancel" in low or "close" in low or "reverse" in low:
            if rec["status"] == "paid":
                return json_resp({"code": "1", "msg": "交易已支付，不能撤销"})
            rec["status"] = "closed"
            return json_resp({"code": "0", "msg": "交易已关闭"})
        # any other method is a query of the trade
        if rec["status"] in ("paid", "refunded"):
            return json_resp({"code": "0", "msg": "支付成功" if rec["status"] == "paid" else "已退款",
                              "paymentAccount": payment_account(rec, biz, pay_type)})
        return json_resp({"code": "1", "msg": "未支付", "trade_state": rec["status"].upper()})


# ============================================================================================
# Aomi local server (18088)

AOMI_COLUMNS = ["商戶訂單號", "交易类别", "凈收金額", "交易类型", "交易日期", "手續費金額", "订单金額"]


def xlsx(rows):
    """A one-sheet .xlsx (inline strings / numbers), enough for POI's WorkbookFactory."""
    def cell(ref, v):
        if isinstance(v, (int, float)):
            return '<c r="%s"><v>%s</v></c>' % (ref, v)
        return '<c r="%s" t="inlineStr"><is><t>%s</t></is></c>' % (ref, escape(str(v)))

    def col(i):
        return chr(ord("A") + i)
    sheet_rows = []
    for r, row in enumerate(rows, 1):
        sheet_rows.append('<row r="%d">%s</row>' % (r, "".join(cell("%s%d" % (col(i), r), v) for i, v in enumerate(row))))
    files = {
        "[Content_Types].xml": '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
        '<Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types">'
        '<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
        '<Default Extension="xml" ContentType="application/xml"/>'
        '<Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/>'
        '<Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/>'
        '</Types>',
        "_rels/.rels": '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
        '<Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">'
        '<Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/>'
        '</Relationships>',
        "xl/workbook.xml": '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
        '<workbook xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main" '
        'xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships">'
        '<sheets><sheet name="Sheet1" sheetId="1" r:id="rId1"/></sheets></workbook>',
        "xl/_rels/workbook.xml.rels": '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
        '<Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships">'
        '<Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet" Target="worksheets/sheet1.xml"/>'
        '</Relationships>',
        "xl/worksheets/sheet1.xml": '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>'
        '<worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"><sheetData>%s</sheetData></worksheet>'
        % "".join(sheet_rows),
    }
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, text in files.items():
            z.writestr(name, text.encode("utf-8"))
    return buf.getvalue()


def aomi_get_payment(req, m):
    day = req.query.get("settleDate", "")
    if not day:
        return json_resp({"resultCode": "1", "resultMsg": "缺少settleDate"})
    rows = [AOMI_COLUMNS]
    with LOCK:
        for rec in payment_unique():
            if rec["service"] != "mobilepay-aomi":
                continue
            amount = (rec.get("amount_fen") or 0) / 100.0
            fee = rec.get("fee_fen", 0) / 100.0
            if rec["status"] in ("paid", "refunded") and (rec.get("paid_at") or "")[:10] == day:
                rows.append([rec["ids"][0], "PAYMENT", round(amount - fee, 2), rec.get("aomi_type", "线下"),
                             rec["paid_at"], fee, amount])
            if rec["status"] == "refunded" and (rec.get("refunded_at") or "")[:10] == day:
                rows.append([rec["ids"][0], "REFUND", -amount, rec.get("aomi_type", "线下"), rec["refunded_at"], 0, -amount])
    name = "/th/file/%s-%d.xlsx" % (day, now_ms())
    file_put(req.port, name, xlsx(rows), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    host = req.headers.get("host", "127.0.0.1:%d" % req.port)
    return json_resp({"resultCode": "0", "resultMsg": "ok", "detailMsg": {"fileUrl": "http://%s%s" % (host, name),
                                                                          "count": len(rows) - 1}})


# ============================================================================================
# Payment centre (18095)


def paycenter_sign_ok(body):
    secret = secrets().get(str(body.get("appId")))
    if secret is None:
        return True
    base = "".join("%s=%s&" % (k, body[k]) for k in sorted(body)
                   if k != "sign" and body[k] not in (None, "") and not isinstance(body[k], (dict, list)))
    return hashlib.md5((base + "key=" + secret).encode("utf-8")).hexdigest().upper() == body.get("sign")


# the payment centre answers its order under the merchant's own order number (bizOrderNo), before
# the POS bill number (posOrderNo / out_bill_no) that a prepay also carries
PAYCENTER_ID_KEYS = ("bizOrderNo", "outTradeNo", "out_trade_no", "orderNo", "trade_no", "out_refund_no",
                     "posOrderNo", "out_bill_no")


def biz_data(rec):
    return {"bizOrderNo": rec["ids"][0], "finalOrderNo": rec["trade_no"], "amount": rec.get("amount_fen"),
            "status": rec["status"].upper(), "payTime": rec.get("paid_at")}


def paycenter(req, m):
    method = m.group("method")
    b = req.json if isinstance(req.json, dict) else None
    if b is None:
        return json_resp({"code": "1", "msg": "请求不是JSON"})
    if not paycenter_sign_ok(b):
        return json_resp({"code": "1", "msg": "签名错误"})
    ids = ids_of(b, PAYCENTER_ID_KEYS)
    with LOCK:
        if method == "prepay":
            if not ids:
                return json_resp({"code": "1", "msg": "缺少订单号"})
            rec = payment_register("paycenter", ids, int_or(b.get("amount")), {"method": method, "body": b,
                                                                                "time": now_str()})
            if rec["status"] == "paid":
                return json_resp({"code": "0", "msg": "支付成功", "bizData": biz_data(rec)})
            return json_resp({"code": "1", "msg": "等待用户付款", "status": rec["status"].upper()})
        if method == "authcodetoopenid":
            code = b.get("authCode") or b.get("auth_code")
            if not code:
                return json_resp({"code": "1", "msg": "缺少authCode"})
            openid = "o" + hashlib.sha1(str(code).encode()).hexdigest()[:27]
            return json_resp({"code": "0", "msg": "ok", "bizData": {"openid": openid}})
        rec = payment_find(*ids)
        if rec is None:
            return json_resp({"code": "1", "msg": "订单不存在"})
        if method == "queryOrder":
            if rec["status"] in ("paid", "refunded"):
                return json_resp({"code": "0", "msg": "支付成功", "bizData": biz_data(rec)})
            return json_resp({"code": "1", "msg": "订单未支付", "status": rec["status"].upper()})
        if method == "refund":
            if rec["status"] != "paid":
                return json_resp({"code": "1", "msg": "订单未支付或已退款"})
            rec["status"] = "refunded"
            rec["refunded_at"] = now_str()
            rec["refunds"].append({"body": b, "time": now_str()})
            return json_resp({"code": "0", "msg": "退款成功", "bizData": biz_data(rec)})
        if method == "queryRefund":
            if rec["status"] == "refunded":
                return json_resp({"code": "0", "msg": "已退款", "bizData": biz_data(rec)})
            return json_resp({"code": "1", "msg": "未退款"})
    return json_resp({"code": "1", "msg": "不支持的接口：%s" % method})


@seeder("paycenter.secrets", "{appId: secretkey}: the payment centre then checks every sign of that appId")
def seed_paycenter_secrets(items):
    for x in as_list(items):
        secrets().update({str(k): str(v) for k, v in x.items()})
    return len(as_list(items))


# ============================================================================================
# Meituan AllinPay QR pay (18100, /qrpay/order/...)


def allinpay():
    return STATE.store("allinpay")


def allinpay_api(req, m):
    action = m.group("action")
    b = req.json if isinstance(req.json, dict) else None
    if b is None:
        return json_resp({"code": 400, "msg": "请求不是JSON"})
    vid, aid = b.get("vendorOrderId"), b.get("vendorOrderPushActionId")
    key = "%s/%s" % (vid, aid)
    with LOCK:
        if action == "push":
            if not vid or aid is None:
                return json_resp({"code": 400, "msg": "缺少vendorOrderId或vendorOrderPushActionId"})
            allinpay()[key] = {"request": b, "status": "open", "time": now_str(), "query": req.query_string}
            payment_register("meituan-allinpay", [key, vid], to_fen(b.get("actualAmount")), {"push": b})
            host = req.headers.get("host", "127.0.0.1:%d" % req.port)
            return json_resp({"code": 200, "msg": "成功", "content": {"qrcode": "http://%s/qrpay/pay/%s" % (host, key)}})
        o = allinpay().get(key)
        if o is None:
            return json_resp({"code": 404, "msg": "订单不存在"})
        rec = payment_find(key)
        if action == "cancel":
            if rec and rec["status"] == "paid":
                return json_resp({"code": 409, "msg": "订单已支付，不能取消"})
            o["status"] = "cancelled"
            if rec:
                rec["status"] = "closed"
            return json_resp({"code": 200, "msg": "成功", "content": {"bizCode": 10, "bizMsg": "订单取消成功"}})
        if action == "refund":
            if not rec or rec["status"] != "paid":
                return json_resp({"code": 409, "msg": "订单未支付，不能退款"})
            rec["status"] = "refunded"
            rec["refunds"].append({"request": b, "time": now_str()})
            return json_resp({"code": 200, "msg": "成功", "content": {"refundStatus": "SUCCESS"}})
        if action == "result/query":
            if not rec or rec["status"] != "paid":
                return json_resp({"code": 402, "msg": "订单未支付", "content": None})
            amount = (rec.get("amount_fen") or 0) / 100.0
            content = {"vendorOrderId": vid, "merchantAmount": amount, "payAmount": amount, "payActualAmount": amount,
                       "useDealCoupon": False, "dealCouponList": []}
            content.update(rec.get("content") or {})
            return json_resp({"code": 200, "msg": "成功", "content": content})
    return json_resp({"code": 404, "msg": "不支持的接口"})


def add_mobilepay(r):
    r.add("/mobilepay/(?P<method>\\w+)", mobilepay, ["POST"])


def add_aomi(r):
    from .core import serve_file
    r.add("/th/getPayment", aomi_get_payment, ["GET", "POST"])
    r.add("/th/file/.*", serve_file, ["GET", "HEAD"])


def add_paycenter(r):
    r.add("/(?:.*/)?(?P<method>prepay|queryOrder|queryRefund|refund|authcodetoopenid)", paycenter, ["POST"])


def add_allinpay(r):
    r.add("/qrpay/order/(?P<action>push|cancel|refund|result/query)", allinpay_api, ["POST"])
