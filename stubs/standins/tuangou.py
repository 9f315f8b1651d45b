"""
Stand-in for the Meituan group-buy API (configure.meituanurl; 004_tuangou MeiTuanService), port
18096: /tuangou/coupon/{queryById, queryListByDate, queryLocalListByDate, prepare, consume, cancel,
queryTradeDetail}, /api/finance/settle/query, and the Shanhui (闪惠) order paths
/shanhui/order/{queryById, confirm, refund, queryTradeDetail}. GET query or form POST with
appAuthToken, charset, timestamp, sign; answers {"data": ...} or {"error": {"code", "message"}}.

Coupons and Shanhui orders are what a test seeds; consume / cancel / confirm / refund change them,
and the queries, trade details and settlement answer from those changes. A Shanhui order carries
verifyStatus 1 once confirmed and refundStatus 1 once refunded, as the store reads the answer.
"""

import hashlib

from .core import LOCK, STATE, as_list, int_or, json_resp, now_str, seeder


def mt():
    s = STATE.store("meituan")
    for k in ("coupons", "codes", "consumptions", "shanhui", "secrets"):
        s.setdefault(k, {} if k in ("coupons", "codes", "shanhui") else [])
    return s


def data(d):
    return json_resp({"data": d})


def error(code, message):
    return json_resp({"error": {"code": code, "message": message}})


def sign_ok(params):
    secrets = mt()["secrets"]
    if not secrets:
        return True
    base = "".join("%s%s" % (k, params[k]) for k in sorted(params) if k != "sign" and params[k] not in (None, ""))
    return any(hashlib.sha1((s + base).encode("utf-8")).hexdigest() == params.get("sign") for s in secrets)


def coupon_of(code):
    c = mt()["codes"].get(str(code))
    return (mt()["coupons"].get(c["batch"]), c) if c else (None, None)


def coupon_view(batch, code=None):
    unused = [c for c in batch["codes"] if mt()["codes"][c]["status"] == "unused"]
    out = {k: v for k, v in batch.items() if k != "codes"}
    out.update({"count": len(unused), "couponCodes": batch["codes"]})
    if code:
        out["couponCode"] = code
        out["couponStatus"] = mt()["codes"][code]["status"]
    return out


def coupon(req, m):
    action = m.group("action")
    p = dict(req.query)
    p.update(req.form)
    if not sign_ok(p):
        return error(1001, "签名错误")
    with LOCK:
        if action in ("queryListByDate", "queryLocalListByDate"):
            day = p.get("date", "")
            recs = [c for c in mt()["consumptions"] if c["time"][:10] == day[:10]]
            off, lim = int_or(p.get("offset"), 0), int_or(p.get("limit"), 100)
            return data({"total": len(recs), "records": recs[off:off + lim]})
        code = p.get("couponCode")
        batch, c = coupon_of(code)
        if batch is None:
            return error(1002, "券码不存在：%s" % code)
        if action == "queryById":
            return data(coupon_view(batch, code))
        if action == "prepare":
            view = coupon_view(batch, code)
            if view["count"] == 0:
                return error(1003, "券已使用")
            return data(view)
        if action == "consume":
            n = max(1, int_or(p.get("count"), 1))
            unused = [x for x in batch["codes"] if mt()["codes"][x]["status"] == "unused"]
            if code in unused:
                unused.remove(code)
                unused.insert(0, code)
            if len(unused) < n:
                return error(1004, "可用券数量不足，可用%d张" % len(unused))
            used = unused[:n]
            for x in used:
                rec = mt()["codes"][x]
                rec.update({"status": "used", "eOrderId": p.get("eOrderId"), "eId": p.get("eId"),
                            "eName": p.get("eName"), "used_at": now_str()})
                mt()["consumptions"].append({"couponCode": x, "dealId": batch.get("dealId"),
                                             "dealTitle": batch.get("dealTitle"), "dealValue": batch.get("dealValue"),
                                             "dealPrice": batch.get("dealPrice"), "eOrderId": p.get("eOrderId"),
                                             "time": now_str(), "status": "used"})
            return data({"couponCodes": used, "dealId": batch.get("dealId"), "dealTitle": batch.get("dealTitle"),
                         "dealValue": batch.get("dealValue"), "dealPrice": batch.get("dealPrice"),
                         "orderId": p.get("eOrderId")})
        if action == "cancel":
            if c["status"] != "used":
                return error(1005, "券未核销，不能撤销")
            c["status"] = "unused"
            c["cancel_type"] = p.get("type")
            for r in mt()["consumptions"]:
                if r["couponCode"] == code and r["status"] == "used":
                    r["status"] = "cancelled"
            return data({"result": 0, "message": "撤销成功", "couponCode": code})
        if action == "queryTradeDetail":
            if c["status"] != "used":
                return error(1006, "券未核销")
            return data({"couponCode": code, "dealId": batch.get("dealId"), "dealTitle": batch.get("dealTitle"),
                         "dealPrice": batch.get("dealPrice"), "dealValue": batch.get("dealValue"),
                         "useTime": c.get("used_at"), "eOrderId": c.get("eOrderId")})
    return error(1000, "不支持的接口")


def settle_query(req, m):
    p = dict(req.query)
    if not sign_ok(p):
        return error(1001, "签名错误")
    day = p.get("cutDay", "")
    with LOCK:
        recs = [r for r in mt()["consumptions"] if r["time"][:10] == day[:10] and r["status"] == "used"]
    total = sum(float(r.get("dealPrice") or 0) for r in recs)
    return data({"cutDay": day, "count": len(recs), "amount": round(total, 2), "records": recs})


def shanhui(req, m):
    action = m.group("action")
    p = dict(req.query)
    p.update(req.form)
    if not sign_ok(p):
        return error(1001, "签名错误")
    with LOCK:
        book = mt()["shanhui"]
        if action == "queryTradeDetail":
            o = next((x for x in book.values() if str(x.get("serialNo")) == str(p.get("serializedId"))), None)
            return data(o) if o else error(2001, "交易不存在")
        o = book.get(str(p.get("orderId")))
        if o is None:
            return error(2002, "订单不存在：%s" % p.get("orderId"))
        if action == "queryById":
            return data(o)
        if action == "confirm":
            if o["status"] != "paid":
                return error(2003, "订单状态不允许确认：%s" % o["status"])
            o.update({"status": "confirmed", "verifyStatus": 1, "eOrderId": p.get("eOrderId"), "confirmed_at": now_str()})
            return data(o)
        if action == "refund":
            if o["status"] not in ("paid", "confirmed"):
                return error(2004, "订单状态不允许退款：%s" % o["status"])
            o.update({"status": "refunded", "refundStatus": 1, "refunded_at": now_str()})
            return data(o)
    return error(1000, "不支持的接口")


@seeder("meituan.coupons", "group-buy coupons: {couponCode, codes: [sibling codes], dealId, dealTitle, dealValue, dealPrice}")
def seed_coupons(items):
    for x in as_list(items):
        b = dict(x)
        b["codes"] = [str(c) for c in as_list(b.get("codes") or [b["couponCode"]])]
        if str(b["couponCode"]) not in b["codes"]:
            b["codes"].insert(0, str(b["couponCode"]))
        key = str(b["couponCode"])
        mt()["coupons"][key] = b
        for c in b["codes"]:
            mt()["codes"][c] = {"batch": key, "status": "unused"}
    return len(as_list(items))


@seeder("meituan.shanhui", "Shanhui orders paid by customers: {orderId, serialNo, amount, ...}")
def seed_shanhui(items):
    for x in as_list(items):
        o = dict(x)
        o.setdefault("status", "paid")
        o.setdefault("verifyStatus", 0)
        o.setdefault("refundStatus", 0)
        mt()["shanhui"][str(o["orderId"])] = o
    return len(as_list(items))


@seeder("meituan.secrets", "developer secrets (configure.meituansecret): the stand-in then checks every sign")
def seed_secrets(items):
    mt()["secrets"].extend(str(x) for x in as_list(items))
    return len(as_list(items))


def add_meituan(r):
    r.add("/tuangou/coupon/(?P<action>queryById|queryListByDate|queryLocalListByDate|prepare|consume|cancel|"
          "queryTradeDetail)", coupon, ["GET", "POST"])
    r.add("/api/finance/settle/query", settle_query, ["GET"])
    r.add("/shanhui/order/(?P<action>queryById|confirm|refund|queryTradeDetail)", shanhui, ["GET", "POST"])
