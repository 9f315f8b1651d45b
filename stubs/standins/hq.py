"""
Stand-ins for the head office:

- the head-office web, port 18080, under /pzca/ (PathUtil.getWebUrl): bill uploads
  (data/compareDbFromStore.do, compareDbFromOSS.do, uploadCheckOutCounter.do, addOgnBillGather.do,
  billSummary.do, ognEvent.do), base data (chineseFoodData/getData.do: the rows kept per table,
  among them the language rows whose apiFile the store writes as its language bundle), users
  (changePwd, quick keys), navigation bar, reservations (yiDingOpen.do), sold-out lists to WeChat
  ordering (api/sold_*.do);
- the head-office gateway, port 18081, under /pzca/ (PathUtil.getGatewayUrl): pzgateway.do (member
  calls, passed to the CRM ledger), eco.do (takeaway orders, dish status), logistics/markDay.do,
  logistics/checkBillCount.do, files such as upgrade_api/update.zip (put there by a test);
- the store API, port 18083 (PathUtil.getPZAPIUrl: norsavan.do, compare.do), which in production is
  the store program's own gateway: the stand-in checks the request signature, keeps the request,
  answers userAccount from the CRM ledger and orderSync by crediting the member;
- the OMP cloud, port 18085: api/organization/shop_search (JWT checked with omp.secret-key) and the
  ECO store-check API under /eco/ (orders created by newOrder, changed by the later calls; refund
  pays back the payment of the order_id it is signed with, up to the amount paid, and answers
  {success, code, msg}).
"""

import base64
import hashlib
import hmac
import json
import re
import time

from . import crm, oss
from .core import (LOCK, SETTINGS, STATE, as_list, int_or, json_resp, loads_loose, next_id, now_ms, now_str,
                   payment_find, seeder, serve_file)


# ============================================================================================
# Head-office web (18080, /pzca/)


def cloud():
    s = STATE.store("hq_cloud")
    for k in ("bills", "uploads", "counter", "gathers", "summaries", "events", "users", "quickkeys",
              "navigators", "data", "dayends", "oss_batches"):
        s.setdefault(k, {} if k in ("bills", "users", "quickkeys", "navigators", "data", "dayends", "gathers") else [])
    return s


def merge_upload(payload, source):
    """Keep an uploaded DataToCloudBean; its bills go into the cloud bill book by billid."""
    n = 0
    if isinstance(payload, dict):
        ognid = payload.get("ognid")
        for b in as_list(payload.get("bills")):
            if isinstance(b, dict) and b.get("billid") is not None:
                cloud()["bills"][str(b["billid"])] = {"ognid": ognid, "date": str(b.get("calendate") or "")[:10],
                                                      "bill": b, "source": source, "time": now_str()}
                n += 1
    cloud()["uploads"].append({"source": source, "time": now_str(), "bills": n, "payload": payload})
    return n


def compare_db_from_store(req, m):
    if not isinstance(req.json, dict):
        return json_resp({"code": "1", "msg": "上传数据不是JSON对象"})
    with LOCK:
        n = merge_upload(req.json, "http")
    return json_resp({"code": "0", "msg": "上传成功", "bills": n})


def compare_db_from_oss(req, m):
    d = req.json if isinstance(req.json, dict) else None
    if d is None or not as_list(d.get("ossKey")):
        return json_resp({"code": "1", "msg": "缺少ossKey"})
    with LOCK:
        total = 0
        for key in as_list(d.get("ossKey")):
            obj = oss.get_object(None, key)
            if obj is None:
                return json_resp({"code": "1", "msg": "OSS文件不存在：%s" % key})
            try:
                payload = json.loads(oss.decoded(obj["data"]))
            except ValueError:
                return json_resp({"code": "1", "msg": "OSS文件不是JSON：%s" % key})
            total += merge_upload(payload, "oss:" + key)
        cloud()["oss_batches"].append(dict(d, time=now_str()))
    return json_resp({"code": "0", "msg": "ok", "bills": total})


def upload_checkout_counter(req, m):
    d = req.json if isinstance(req.json, dict) else {}
    if d.get("billid") is None:
        return json_resp({"code": "1", "msg": "缺少billid"})
    with LOCK:
        removed = cloud()["bills"].pop(str(d["billid"]), None)
        cloud()["counter"].append(dict(d, time=now_str(), removed=removed is not None))
    return json_resp({"code": "0", "msg": "ok", "deleted": removed is not None})


def add_ogn_bill_gather(req, m):
    f = req.form
    if not f.get("ognid") and not f.get("uuid"):
        return json_resp({"result": "0", "msg": "缺少参数"})
    key = "%s/%s" % (f.get("ognid"), f.get("date") or f.get("paydate") or f.get("uuid"))
    cloud()["gathers"][key] = dict(f, time=now_str())
    return json_resp({"result": "1", "msg": "ok"})


def bill_summary(req, m):
    if req.json is None:
        return json_resp({"code": "1", "msg": "数据格式错误"})
    cloud()["summaries"].append({"time": now_str(), "data": req.json})
    return json_resp({"code": "0", "msg": "ok"})


def ogn_event(req, m):
    if not isinstance(req.json, dict):
        return json_resp({"code": "1", "msg": "数据格式错误"})
    cloud()["events"].append(dict(req.json, time=now_str()))
    return json_resp({"code": "0", "msg": "ok"})


def get_data(req, m):
    raw = req.query.get("parameter", "")
    tables = re.findall(r"'([^']*)'", raw)
    out = {"resultType": "true", "result": "", "timeStamp": now_ms()}
    with LOCK:
        for t in tables:
            rows = cloud()["data"].get(t)
            if not rows:
                out[t] = ""               # nothing to sync: the store skips empty entries
            elif t in SINGLE_ROW_DATA:
                out[t] = rows[-1]         # one object, not a list
            else:
                out[t] = rows
    return json_resp(out)


# base data the head office answers as one object (the store's own brand, store and carry-over rows)
SINGLE_ROW_DATA = ("brand", "organizations", "carryover")


def change_pwd(req, m):
    d = req.json if isinstance(req.json, dict) else {}
    key = d.get("epno") or d.get("epid")
    if key in (None, ""):
        return json_resp({"code": "1", "msg": "缺少员工编号"})
    cloud()["users"][str(key)] = dict(d, time=now_str())
    return json_resp({"code": "0", "msg": "ok"})


def quickkeys(req, m):
    action = m.group("action")
    d = req.json if isinstance(req.json, dict) else None
    if d is None or d.get("epid") in (None, ""):
        return json_resp({"code": "1", "msg": "缺少epid"})
    with LOCK:
        book = cloud()["quickkeys"].setdefault(str(d["epid"]), [])
        if action == "getUserQuickkeys":
            book[:] = as_list(d.get("list"))
        elif action == "setUserQuickkeys":
            book[:] = [k for k in book if not _same_key(k, d)] + [d]
        else:
            book[:] = [k for k in book if not _same_key(k, d)]
        return json_resp({"code": "0", "msg": "ok", "count": len(book)})


def _same_key(a, b):
    for k in ("quickkeysid", "id", "keyid"):
        if a.get(k) is not None and a.get(k) == b.get(k):
            return True
    return False


def set_navigator(req, m):
    d = req.json if isinstance(req.json, dict) else {}
    if d.get("ognid") is None:
        return json_resp({"code": "1", "msg": "缺少ognid"})
    cloud()["navigators"]["%s/%s" % (d.get("ognid"), d.get("ognnavnum"))] = dict(d, time=now_str())
    return json_resp({"code": "0", "msg": "ok"})


# ---- reservations (易订): yiDingOpen.do


def yiding():
    s = STATE.store("yiding")
    s.setdefault("orders", {})
    s.setdefault("dishes", {})
    return s


def yiding_open(req, m):
    f = req.form
    method = f.get("method", "")
    biz = loads_loose(f.get("bizContent") or "{}")
    biz = biz if isinstance(biz, dict) else {}
    with LOCK:
        orders = yiding()["orders"]
        if method == "getOrders":
            data = [o for o in orders.values() if not o.get("_confirmed")]
            return json_resp({"error_code": 0, "error_msg": "ok", "data": data})
        if method == "confrimOrders":
            done = []
            for c in as_list(biz.get("orders")):
                o = orders.get(str(c.get("resv_order")))
                if o is None:
                    return json_resp({"error_code": 404, "error_msg": "预订单不存在：%s" % c.get("resv_order")})
                o["_confirmed"] = now_str()
                o["confirm"] = c
                done.append(o["resv_order"])
            return json_resp({"error_code": 0, "error_msg": "ok", "data": {"confirmed": done}})
        if method == "hh_dishes":
            ro = str(biz.get("resv_order"))
            if ro not in orders:
                return json_resp({"error_code": 404, "error_msg": "预订单不存在"})
            return json_resp({"error_code": 0, "error_msg": "ok", "data": yiding()["dishes"].get(ro, [])})
        if method == "hh_orders":
            ro = biz.get("resv_order")
            if ro in (None, ""):
                ro = str(next_id("yiding", 900001))
                o = dict(biz, resv_order=ro, created=now_str())
                orders[ro] = o
                return json_resp({"error_code": 0, "error_msg": "ok", "data": {"orders": o}})
            o = orders.get(str(ro))
            if o is None:
                return json_resp({"error_code": 404, "error_msg": "预订单不存在"})
            o.update({k: v for k, v in biz.items() if v is not None})
            return json_resp({"error_code": 0, "error_msg": "ok", "data": {"orders": o}})
    return json_resp({"error_code": 400, "error_msg": "不支持的method：%s" % method})


@seeder("yiding.orders", "reservations the platform holds: {resv_order, status, table_code, vip_phone, is_dish, ...}")
def seed_yiding(items):
    for x in as_list(items):
        yiding()["orders"][str(x["resv_order"])] = dict(x)
    return len(as_list(items))


@seeder("yiding.dishes", "dishes of a reservation: {resv_order, dishes: [...]}")
def seed_yiding_dishes(items):
    for x in as_list(items):
        yiding()["dishes"][str(x["resv_order"])] = as_list(x.get("dishes"))
    return len(as_list(items))


# ---- sold-out lists to WeChat ordering (api/sold_*.do)

SOLD_OUT_KINDS = {
    "sold_out": ("dishs", "sold_out", True), "sold_out/calcel": ("dishs", "sold_out", False),
    "sold_out/means": ("means", "means", True), "sold_out/means_cancel": ("means", "means", False),
    "sold_out/topping": ("toppings", "toppings", True), "sold_out/topping_cancel": ("toppings", "toppings", False),
    "sold_limit": ("dishs", "limit", True), "sold_out/tplimit": ("toppings", "topping_limit", True),
}


def sold_out(req, m):
    field, book_name, on = SOLD_OUT_KINDS[m.group("kind")]
    f = req.form
    items = loads_loose(f.get(field, ""))
    if not f.get("shop_id") or not isinstance(items, list):
        # the store treats any body containing "ok" as accepted: the refusal must not contain it
        return json_resp({"code": "1", "msg": "参数错误"})
    with LOCK:
        shop = STATE.store("sold_out").setdefault(f["shop_id"], {})
        book = shop.setdefault(book_name, {})
        for it in items:
            key = str(it.get("dishesno") or it.get("dishesid") or it.get("id") or json.dumps(it, sort_keys=True))
            if on:
                book[key] = dict(it, time=now_str())
            else:
                book.pop(key, None)
    return json_resp({"ok": 1, "msg": "success", "count": len(items)})


@seeder("hq.data", "base data answered by chineseFoodData/getData.do: {table: [rows], ...} (brand, organizations, carryover: the last row, as one object; "
                   "language: {languageid, language, country, isdefined, apiFile: JSON text of the bundle's texts})")
def seed_hq_data(items):
    n = 0
    for x in as_list(items):
        for table, rows in x.items():
            kept = cloud()["data"].setdefault(table, [])
            for row in as_list(rows):
                if row not in kept:       # seeding the same row again keeps one copy
                    kept.append(row)
                    n += 1
    return n


def add_web(r):
    p = "/pzca/"
    r.add(p + "data/compareDbFromStore.do", compare_db_from_store, ["POST"])
    r.add(p + "data/compareDbFromOSS.do", compare_db_from_oss, ["POST"])
    r.add(p + "data/uploadCheckOutCounter.do", upload_checkout_counter, ["POST"])
    r.add(p + "data/addOgnBillGather.do", add_ogn_bill_gather, ["POST"])
    r.add(p + "data/billSummary.do", bill_summary, ["POST"])
    r.add(p + "data/ognEvent.do", ogn_event, ["POST"])
    r.add(p + "chineseFoodData/getData.do", get_data, ["GET"])
    r.add(p + "user/changePwd.do", change_pwd, ["POST"])
    r.add(p + "user/(?P<action>setUserQuickkeys|getUserQuickkeys|deleteUserQuickkeys).do", quickkeys, ["POST"])
    r.add(p + "functionpanel/setNavigator.do", set_navigator, ["POST"])
    r.add(p + "yiDingOpen.do", yiding_open, ["POST"])
    r.add(p + "api/(?P<kind>sold_out|sold_out/calcel|sold_out/means|sold_out/means_cancel|sold_out/topping|"
              "sold_out/topping_cancel|sold_limit|sold_out/tplimit)\\.do", sold_out, ["POST"])
    r.add("/.*", serve_file, ["GET", "HEAD"])


# ============================================================================================
# Head-office gateway (18081, /pzca/)


def pzgateway(req, m):
    f = req.form
    method = f.get("method", "")
    biz = loads_loose(f.get("bizContent") or "{}")
    reply = crm.call(method, biz if isinstance(biz, dict) else {})
    return json_resp({"code": "0" if reply["errcode"] == 0 else "1", "msg": reply["errmsg"], "list": reply})


def mark_day(req, m):
    f = req.form
    if not f.get("ognid") or not f.get("day"):
        return json_resp({"code": 1, "msg": "缺少ognid或day"})
    cloud()["dayends"]["%s/%s" % (f["ognid"], f["day"])] = dict(f, time=now_str())
    return json_resp({"code": 0, "msg": "ok"})


def check_bill_count(req, m):
    f = req.form
    ognid, paydate, count = f.get("ognid"), f.get("paydate", ""), int_or(f.get("count"), -1)
    with LOCK:
        hq_count = sum(1 for b in cloud()["bills"].values()
                       if str(b["ognid"]) == str(ognid) and b["date"] == paydate[:10])
    if hq_count == count:
        return json_resp({"code": "0", "msg": "ok", "billcount": hq_count, "ognbillcount": count})
    return json_resp({"code": "1", "msg": "订单数量不一致", "billcount": hq_count, "ognbillcount": count})


def add_gateway(r):
    from . import orders
    p = "/pzca/"
    r.add(p + "pzgateway.do", pzgateway, ["POST"])
    r.add(p + "eco.do", orders.gateway_eco, ["POST"])
    r.add(p + "logistics/markDay.do", mark_day, ["POST"])
    r.add(p + "logistics/checkBillCount.do", check_bill_count, ["POST"])
    r.websocket(p + "springws.ws", orders.HANDSHAKE_WS)
    r.add("/.*", serve_file, ["GET", "HEAD"])


# ============================================================================================
# Store API (18083): norsavan.do, compare.do


def store_sign_ok(form):
    base = "&".join("%s=%s" % (k, form[k]) for k in sorted(form) if k != "sign" and form[k] != "")
    return hashlib.md5(base.encode("utf-8")).hexdigest() == form.get("sign")


def store_api(req, m):
    f = req.form
    if not store_sign_ok(f):
        return json_resp({"code": "1", "msg": "签名错误", "errorCode": 1})
    method = f.get("method", "")
    biz = loads_loose(f.get("bizContent") or "{}")
    biz = biz if isinstance(biz, dict) else {}
    with LOCK:
        STATE.store("store_api").setdefault(method, []).append(dict(f, time=now_str()))
        if method == "userAccount":
            reply = crm.call("userAccount", biz)
            if reply["errcode"] != 0:
                return json_resp({"code": "1", "msg": reply["errmsg"], "res": []})
            return json_resp({"code": "0", "msg": "ok", "res": reply["res"]})
        if method == "orderSync":
            if not biz.get("orderId"):
                return json_resp({"errorCode": 1, "errorMsg": "缺少orderId"})
            mb = crm.find_member(biz.get("userMobile"))
            if mb is not None:
                mb["credit"] += int(round(float(biz.get("amount") or 0)))
            return json_resp({"errorCode": 0, "errorMsg": "ok", "member": mb["cno"] if mb else None})
    return json_resp({"code": "0", "msg": "Successfuloperation!"})


def add_store_api(r):
    r.add("/norsavan.do", store_api, ["POST"])
    r.add("/compare.do", store_api, ["POST"])


# ============================================================================================
# OMP cloud (18085): shop_search, ECO store-check


def b64url_decode(s):
    return base64.urlsafe_b64decode(s + "=" * (-len(s) % 4))


def jwt_ok(auth):
    if not auth.startswith("Bearer "):
        return False, "缺少token"
    parts = auth[7:].strip().split(".")
    if len(parts) != 3:
        return False, "token格式错误"
    key = SETTINGS.get("omp.secret-key", "").encode("utf-8")
    mac = hmac.new(key, (parts[0] + "." + parts[1]).encode(), hashlib.sha256).digest()
    if not hmac.compare_digest(mac, b64url_decode(parts[2])):
        return False, "token签名错误"
    claims = json.loads(b64url_decode(parts[1]))
    if claims.get("exp") is not None and claims["exp"] < time.time():
        return False, "token已过期"
    return True, ""


def shop_search(req, m):
    good, why = jwt_ok(req.headers.get("authorization", ""))
    if not good:
        return json_resp({"success": False, "msg": why}, 401)
    code = req.query.get("merchant_code", "")
    shops = [s for s in STATE.store("omp").get("shops", []) if str(s.get("merchant_code")) == code]
    if not shops:
        return json_resp({"success": False, "msg": "商户不存在：%s" % code})
    return json_resp({"success": True, "msg": "ok", "data": shops})


@seeder("omp.shops", "shops answered by shop_search: {merchant_code, ...}")
def seed_omp_shops(items):
    STATE.store("omp").setdefault("shops", []).extend(as_list(items))
    return len(as_list(items))


def eco():
    s = STATE.store("eco")
    s.setdefault("orders", {})
    return s


def eco_order(*ids):
    orders = eco()["orders"]
    for i in ids:
        if i in (None, ""):
            continue
        if str(i) in orders:
            return orders[str(i)]
        for o in orders.values():
            if str(o.get("outorderid")) == str(i) or str(o.get("uuid")) == str(i):
                return o
    return None


def eco_resp(success, msg="ok", data=None):
    return json_resp({"success": success, "msg": msg, "data": data})


def eco_api(req, m):
    action = m.group("action")
    d = req.json if isinstance(req.json, dict) else dict(req.form)
    with LOCK:
        if action == "newOrder":
            oid = next_id("eco-order", 100001)
            items = loads_loose(d.get("normalitems"))
            o = dict(d, oid=oid, orderstatus="1", batches=[{"batchId": "%d-1" % oid, "items": items}],
                     status="open", created=now_str(), events=[])
            eco()["orders"][str(oid)] = o
            return eco_resp(True, data={"orderId": oid})
        o = eco_order(d.get("oid"), d.get("amoid"), d.get("outorderid"), d.get("order_id"))
        if action in ("getorderstatus",):
            if o is None:
                return json_resp({"success": False, "msg": "订单不存在"})
            return json_resp({k: v for k, v in o.items() if k != "events"})
        if action == "getOrderInfo":
            found = [x for x in eco()["orders"].values() if _eco_match(x, d)]
            return eco_resp(True, data=[{k: v for k, v in x.items() if k != "events"} for x in found])
        if action == "refund":
            # the payment of the order the request is signed with; refund_amount in fen
            info = d.get("refundinfo") if isinstance(d.get("refundinfo"), dict) else {}
            rec = payment_find(d.get("order_id"))
            if rec is None or rec["status"] != "paid":
                return json_resp({"success": False, "code": "2001", "msg": "订单未支付，不能退款"})
            amount = int_or(info.get("refund_amount"), 0)
            refunded = sum(r.get("amount_fen", 0) for r in rec["refunds"])
            if rec.get("amount_fen") is not None and refunded + amount > rec["amount_fen"]:
                return json_resp({"success": False, "code": "2002", "msg": "退款金额超过可退金额"})
            rec["refunds"].append({"via": "eco refund", "amount_fen": amount, "refund_no": info.get("refund_no"),
                                   "time": now_str(), "request": d})
            if rec.get("amount_fen") is None or refunded + amount == rec["amount_fen"]:
                rec["status"] = "refunded"
                if o is not None:
                    o["orderstatus"] = "8"
            return json_resp({"success": True, "code": "0", "msg": "退款成功"})
        if o is None:
            return eco_resp(False, "订单不存在：%s" % (d.get("oid") or d.get("amoid")))
        o["events"].append({"action": action, "request": d, "time": now_str()})
        if o["status"] in ("cancelled", "invalid") and action not in ("getOrderDetail",):
            return eco_resp(False, "订单已%s" % ("撤销" if o["status"] == "cancelled" else "作废"))
        if action == "getOrderDetail":
            return eco_resp(True, data={k: v for k, v in o.items() if k != "events"})
        if action == "appendOrder":
            bid = "%s-%d" % (o["oid"], len(o["batches"]) + 1)
            o["batches"].append({"batchId": bid, "items": loads_loose(d.get("normalitems"))})
            return eco_resp(True, data={"batchId": bid})
        if action == "checkout":
            if o["status"] == "checked_out":
                return eco_resp(False, "订单已结账")
            o["status"] = "checked_out"
            o["orderstatus"] = "3"
            o["checkout"] = d
            return eco_resp(True)
        if action in ("lockOrder", "unLockOrder"):
            o["locked"] = action == "lockOrder"
            return eco_resp(True)
        if action == "cancelOrder":
            o["status"] = "cancelled"
            o["orderstatus"] = "8"
            return eco_resp(True)
        if action == "invalidOrder":
            o["status"] = "invalid"
            o["orderstatus"] = "0"
            return eco_resp(True)
        if action == "changeTable":
            o.update({k: d[k] for k in ("tid", "tableno", "blid") if k in d})
            return eco_resp(True, data={"orderId": o["oid"]})
        if action in ("changeOrder", "changeItem", "shopConfirm", "partRefundDish", "orderService"):
            o.setdefault(action, []).append(d)
            if action == "changeOrder":
                o.update({k: d[k] for k in ("people", "quotaservice", "teaservice", "total_price", "customer_price")
                          if k in d})
            return eco_resp(True)
    return eco_resp(False, "不支持的接口")


def _eco_match(o, d):
    if d.get("outorderid_suffix") and not str(o.get("outorderid", "")).endswith(str(d["outorderid_suffix"])):
        return False
    if d.get("tablename") and str(d["tablename"]) not in (str(o.get("tablename")), str(o.get("tableno"))):
        return False
    if d.get("mobile") and str(d["mobile"]) != str(o.get("mobile")):
        return False
    return True


@seeder("eco.orders", "mini-program orders the ECO service holds (SREcoOrder: outorderid, uuid, is_wsh_order, orderstatus...)")
def seed_eco_orders(items):
    for x in as_list(items):
        oid = x.get("oid") or next_id("eco-order", 100001)
        o = dict(x, oid=oid)
        o.setdefault("status", "open")
        o.setdefault("events", [])
        o.setdefault("batches", [])
        eco()["orders"][str(oid)] = o
    return len(as_list(items))


def add_omp(r):
    r.add("/api/organization/shop_search", shop_search, ["GET"])
    r.add("/eco/(?P<action>newOrder|appendOrder|shopConfirm|changeTable|changeOrder|changeItem|lockOrder|"
          "unLockOrder|cancelOrder|invalidOrder|partRefundDish|checkout|getOrderDetail|orderService|"
          "getorderstatus|refund|getOrderInfo)", eco_api, ["POST"])
