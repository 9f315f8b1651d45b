"""
Stand-ins for the online order platforms the store exchanges orders with:

- the order platform / order centre, port 18082: takeaway/eco (takeaway order service), order/orderCheck,
  order/ossNotify, the scan-pay (SaulPay) platform under /orderplatform/ (transferOrder and the
  refundAlipay/refundWxpay/mtRefund/refundWlife refunds) and its websocket /orderplatform/ws;
- WeChat ordering, port 18084: /wxdc/ (api/Order/*, api/order/sendPayMsg, sendOrderInvoice,
  chainApi/ refunds), /wxdcsmall/ (mini-program: api/Order/*, api/getPayStatus, the bare base),
  /norsavan-web/wx/wxBillApi.do; the same order book answers the head-office web in direct mode
  (/pzca/api/Order/*.do, /pzca/api/getOrderInfo.do, /pzca/api/sendOrderInfo.do);
- the websockets the store connects to as a client: the scan-pay platform (18082), the
  official-account ordering (18087, any path), the mini-program later-pay orders (18086 /laterpay),
  the direct-mode ordering (18080 /pzca/wxdc/ognws.do) and the head-office handshake
  (18081 /pzca/springws.ws).

Orders the platform would hold (takeaway orders, WeChat orders, takeaway notices) come from a test
(POST /__admin/seed/...); what the store sends changes them. Payments are kept unpaid in the
payment registry until a test marks them paid.
"""

import json

from . import oss
from .core import (LOCK, STATE, WsEndpoint, as_list, int_or, json_resp, loads_loose, now_str, payment_find,
                   payment_register, seeder, to_fen)


# ============================================================================================
# Takeaway orders (order platform takeaway/eco, gateway eco.do)


def takeaway():
    s = STATE.store("takeaway")
    s.setdefault("orders", {})       # outorderid -> order
    s.setdefault("notices", {})      # notice id -> notice
    s.setdefault("dish_status", {})  # posNo/dishsno -> is_online
    return s


def takeaway_order(*ids):
    orders = takeaway()["orders"]
    for i in ids:
        if i in (None, ""):
            continue
        if str(i) in orders:
            return orders[str(i)]
        for o in orders.values():
            if str(o.get("orderid", "")) == str(i) or str(o.get("outorderid", "")) == str(i):
                return o
    return None


def takeaway_eco(req, m):
    f = req.form
    method = f.get("method", "")
    biz = loads_loose(f.get("bizContent", "{}"))
    biz = biz if isinstance(biz, dict) else {}
    with LOCK:
        if method == "updateordernotice":
            n = takeaway()["notices"].get(str(biz.get("id")))
            if n is None:
                return json_resp({"code": "1", "msg": "消息不存在：%s" % biz.get("id")})
            n["status"] = 1
            n["handled_at"] = now_str()
            return json_resp({"code": "0", "msg": "ok"})
        if method == "orderService":
            o = takeaway_order(biz.get("orderid"), biz.get("outorderid"))
            if o is None:
                return json_resp({"code": "0", "msg": "ok", "eco": {"success": False, "msg": "订单不存在"}})
            o.setdefault("operations", []).append(dict(biz, time=now_str()))
            o["orderstatus"] = biz.get("operation", o.get("orderstatus"))
            return json_resp({"code": "0", "msg": "ok", "eco": {"success": True, "msg": "ok",
                                                                 "orderstatus": o["orderstatus"]}})
        if method == "getorderstatus":
            o = takeaway_order(biz.get("outorderid"), biz.get("orderid"))
            if o is None:
                return json_resp({"code": "0", "msg": "ok", "eco": {"success": False, "msg": "订单不存在"}})
            eco = dict(o)
            eco.pop("operations", None)
            eco["success"] = True
            return json_resp({"code": "0", "msg": "ok", "eco": eco})
        if method in ("reSendDelivery", "agreeandcancelorder"):
            o = takeaway_order(biz.get("outorderid"), biz.get("orderid"))
            if o is None:
                return json_resp({"code": "1", "msg": "订单不存在"})
            o.setdefault("operations", []).append(dict(biz, method=method, time=now_str()))
            if method == "agreeandcancelorder":
                o["part_refund"] = "agreed" if str(biz.get("atype")) == "1" else "refused"
            else:
                o["delivery"] = {"deliveryType": biz.get("deliveryType"), "type": biz.get("type")}
            # the store reads the platform's verdict from "eco"
            return json_resp({"code": "0", "msg": "ok", "eco": {"success": True, "msg": "ok"}})
    return json_resp({"code": "1", "msg": "不支持的method：%s" % method})


def gateway_eco(req, m):
    """Head-office gateway eco.do: getwaimaiorder hands out the takeaway orders not yet pulled."""
    f = req.form
    method = f.get("method", "")
    biz = loads_loose(f.get("bizContent", "{}"))
    biz = biz if isinstance(biz, dict) else {}
    with LOCK:
        if method == "getwaimaiorder":
            limit = int_or(biz.get("limit"), 20)
            out = []
            for o in takeaway()["orders"].values():
                if not o.get("_pulled") and len(out) < limit:
                    o["_pulled"] = now_str()
                    out.append({k: v for k, v in o.items() if not k.startswith("_") and k != "operations"})
            return json_resp({"code": "0", "msg": "ok", "isonline": 1, "eco": {"success": True, "data": out}})
        if method == "dishStatus":
            key = "%s/%s" % (f.get("posNo"), biz.get("dishsno"))
            takeaway()["dish_status"][key] = {"is_online": biz.get("is_online"), "time": now_str()}
            return json_resp({"code": "0", "msg": "ok", "eco": {"success": True}})
    return json_resp({"code": "1", "msg": "不支持的method：%s" % method})


@seeder("takeaway.orders", "takeaway orders of the platform (EcoOrder JSON with outorderid, orderid, items...)")
def seed_takeaway_orders(items):
    for x in as_list(items):
        o = dict(x)
        key = str(o.get("outorderid") or o.get("orderid"))
        takeaway()["orders"][key] = o
    return len(as_list(items))


@seeder("takeaway.notices", "takeaway notices the store acknowledges with updateordernotice: {id, outorderid, type}")
def seed_takeaway_notices(items):
    for x in as_list(items):
        n = dict(x)
        n.setdefault("status", 0)
        takeaway()["notices"][str(n["id"])] = n
    return len(as_list(items))


# ============================================================================================
# Order centre: order/orderCheck, order/ossNotify


def order_check(req, m):
    data = req.json
    if not isinstance(data, (dict, list)):
        return json_resp({"success": False, "msg": "数据格式错误"})
    checks = STATE.store("order_centre").setdefault("checks", [])
    checks.append({"time": now_str(), "data": data})
    return json_resp({"success": True, "msg": "ok", "data": {"received": len(data) if isinstance(data, list) else 1}})


def oss_notify(req, m):
    d = req.json if isinstance(req.json, dict) else {}
    bucket, path = d.get("bucket"), d.get("ossPath")
    if not path:
        return json_resp({"code": "400", "msg": "缺少ossPath"})
    obj = oss.get_object(bucket, path)
    if obj is None:
        return json_resp({"code": "404", "msg": "OSS文件不存在：%s/%s" % (bucket, path)})
    centre = STATE.store("order_centre")
    msg_id = d.get("msgId")
    notices = centre.setdefault("notices", {})
    if msg_id in notices:
        return json_resp({"code": "200", "msg": "重复通知，已处理", "msgId": msg_id})
    content = oss.decoded(obj["data"])
    parsed = None
    try:
        parsed = json.loads(content)
    except ValueError:
        pass
    notices[msg_id] = dict(d, time=now_str())
    centre.setdefault("orders", []).append({"ossPath": path, "type": d.get("type"), "ognId": d.get("ognId"),
                                            "content": parsed if parsed is not None else content})
    return json_resp({"code": "200", "msg": "ok", "msgId": msg_id})


# ============================================================================================
# Scan-pay (SaulPay) platform


def transfer_order(req, m):
    data = loads_loose(req.form.get("data", ""))
    if not isinstance(data, dict) or not data.get("outorderid"):
        return json_resp({"success": False, "msg": "订单数据错误"})
    scan = STATE.store("scanpay")
    key = str(data["outorderid"])
    with LOCK:
        scan[key] = {"order": data, "shopkey": req.query.get("shopkey"), "time": now_str()}
        rec = payment_register("scan-pay", [key], to_fen(data.get("realprice", data.get("totalprice"))),
                               {"path": req.path, "data": data})
    return json_resp({"success": True, "msg": "ok", "data": {"outorderid": key, "paystatus": rec["status"]}})


def scanpay_refund(req, m):
    """refundAlipay / refundWxpay / mtRefund / refundWlife: refund a paid trade by out_trade_no."""
    data = loads_loose(req.form.get("data", ""))
    trade = data.get("out_trade_no") if isinstance(data, dict) else None
    with LOCK:
        rec = payment_find(trade)
        if rec is None:
            return json_resp({"success": False, "msg": "交易不存在：%s" % trade})
        if rec["status"] != "paid":
            return json_resp({"success": False, "msg": "交易未支付或已退款：%s" % rec["status"]})
        rec["status"] = "refunded"
        rec["refunds"].append({"via": m.group("kind"), "out_trade_no": trade, "time": now_str()})
    return json_resp({"success": True, "msg": "退款成功", "out_trade_no": trade})


# ============================================================================================
# WeChat ordering (wxdc H5, mini-program, direct mode on the web)


def wechat():
    return STATE.store("wechat_orders")


def wx_order(*ids):
    book = wechat()
    for i in ids:
        if i not in (None, "") and str(i) in book:
            return book[str(i)]
    return None


def wx_keep(ids, **fields):
    ids = [str(i) for i in ids if i not in (None, "")]
    if not ids:
        return None
    o = wx_order(*ids)
    if o is None:
        o = {"identify": ids[0], "status": "new", "history": [], "created": now_str()}
    for i in ids:
        wechat()[i] = o
    o.update({k: v for k, v in fields.items() if v is not None})
    return o


def wx_pay_info(o):
    rec = payment_find(o.get("identify"))
    if rec is None or rec["status"] != "paid":
        return None
    if rec.get("pay_info") is not None:
        return rec["pay_info"]
    return {"out_trade_no": o.get("identify"), "total_fee": rec.get("amount_fen"), "trade_no": rec["trade_no"],
            "paytime": rec.get("paid_at")}


def wechat_h5(req, m):
    """H5 / direct ordering form API; replies {ok: 1|0, data}."""
    action = m.group("action")
    f = dict(req.query)
    f.update(req.form)
    oid = f.get("out_order_id") or f.get("outorderid")
    with LOCK:
        if action in ("getOrderInfo", "getOrderInfoWithPayInfo"):
            o = wx_order(oid)
            if o is None or "order" not in o:
                return json_resp({"ok": 0, "msg": "订单不存在：%s" % oid})
            o["history"].append({"action": action, "time": now_str()})
            data = dict(o["order"])
            if action == "getOrderInfoWithPayInfo" and wx_pay_info(o) is not None:
                data["pay_info"] = wx_pay_info(o)
            return json_resp({"ok": 1, "data": data})
        if action == "uploadOrder":
            info = loads_loose(f.get("order_info", ""))
            info = info if isinstance(info, dict) else None
            o = wx_keep([oid, info.get("identify") if info else None],
                        uploaded=info, table_sno=f.get("table_sno"), shop_id=f.get("shop_id"),
                        is_locked=f.get("is_locked"), optype=f.get("optype"))
            if o is None:
                return json_resp({"ok": 0, "msg": "缺少订单号"})
            amount = to_fen(info.get("cost")) if info else None
            payment_register("wechat-ordering", [o["identify"]], amount, {"path": req.path, "form": f})
            o["history"].append({"action": action, "time": now_str()})
            return json_resp({"ok": 1, "data": {"out_order_id": o["identify"]}})
        o = wx_order(oid)
        if o is None:
            return json_resp({"ok": 0, "msg": "订单不存在：%s" % oid})
        o["history"].append({"action": action, "form": f, "time": now_str()})
        if action == "sendPayMsg":
            pay = wx_pay_info(o)
            o["pay_requested"] = now_str()
            return json_resp({"ok": 1, "data": {"pay_info": pay} if req.port != 18080 else pay})
        if action == "sendOrderInvoice":
            o["invoice"] = {"invoice_url": f.get("invoice_url"), "type": f.get("type"), "fail_reason": f.get("fail_reason")}
        elif action == "changeTable":
            o["table_sno"] = f.get("tablesno") or f.get("table_sno")
        elif action == "combineTable":
            o["combined_into"] = f.get("tablesno") or f.get("table_sno")
        else:
            o["status"] = {"orderFailed": "failed", "completeOrder": "completed", "lockOrder": "locked",
                           "unlockOrder": "unlocked"}.get(action, o["status"])
            if action == "orderFailed":
                o["error"] = f.get("message") or f.get("error")
        return json_resp({"ok": 1, "data": {"out_order_id": o["identify"], "status": o["status"]}})


def wechat_mini(req, m):
    """Mini-program API; replies {errcode, errmsg, ...}."""
    action = m.group("action") or "upload"
    f = dict(req.query)
    f.update(req.form)
    oid = f.get("out_order_id") or f.get("orderId") or f.get("outorderid")
    with LOCK:
        if action in ("uploadOrder", "upload"):
            info = loads_loose(f.get("order_info", ""))
            o = wx_keep([oid, info.get("identify") if isinstance(info, dict) else None], uploaded=info)
            if o is None:
                return json_resp({"errcode": 40001, "errmsg": "缺少订单号"})
            amount = to_fen(info.get("cost")) if isinstance(info, dict) else None
            payment_register("wechat-mini", [o["identify"]], amount, {"path": req.path, "form": f})
            o["history"].append({"action": action, "time": now_str()})
            return json_resp({"errcode": 0, "errmsg": "ok", "out_order_id": o["identify"]})
        o = wx_order(oid)
        if action == "getPayStatus":
            if o is None:
                return json_resp({"errcode": 40004, "errmsg": "订单不存在"})
            pay = wx_pay_info(o)
            return json_resp({"errcode": 0, "errmsg": "已支付" if pay else "未支付", "pay_status": 1 if pay else 0,
                              "pay_info": pay})
        if action == "refund":
            rec = payment_find(oid)
            if rec is None or rec["status"] != "paid":
                return json_resp({"errcode": 40005, "errmsg": "订单未支付，不能退款"})
            rec["status"] = "refunded"
            rec["refunds"].append({"via": "mini-program", "time": now_str()})
            if o is not None:
                o["status"] = "refunded"
            return json_resp({"errcode": 0, "errmsg": "退款成功"})
        if o is None:
            return json_resp({"errcode": 40004, "errmsg": "订单不存在"})
        o["history"].append({"action": action, "form": f, "time": now_str()})
        if action == "changeTable":
            o["table_sno"] = f.get("table_sno")
        elif action == "combineTable":
            o["combined_into"] = f.get("table_sno")
        else:
            o["status"] = {"completeOrder": "completed", "orderQuit": "quit", "unlockOrder": "unlocked"}.get(action, o["status"])
        return json_resp({"errcode": 0, "errmsg": "ok", "status": o["status"]})


def wdcgzh(req, m):
    """Direct-mode WeChat ordering on the web: api/getOrderInfo.do and api/sendOrderInfo.do."""
    action = m.group("action")
    f = req.form
    oid = f.get("outorderid")
    with LOCK:
        o = wx_order(oid)
        if o is None:
            return json_resp({"ok": 0, "msg": "订单不存在：%s" % oid})
        o["history"].append({"action": action, "form": f, "time": now_str()})
        if action == "getOrderInfo":
            return json_resp({"ok": 1, "data": o.get("order")})
        o["checkout"] = dict(f)
        o["status"] = "checked_out"
        return json_resp({"ok": 1, "data": {"outorderid": oid, "status": o["status"]}})


def wx_bill_api(req, m):
    f = req.form
    if f.get("method") != "updateWxBillPayStatus":
        return json_resp({"code": "1", "msg": "不支持的method"})
    biz = f.get("bizContent", "")
    bills = STATE.store("wx_bill_status")
    bills[biz] = {"posNo": f.get("posNo"), "time": now_str()}
    return json_resp({"code": "0", "msg": "ok"})


@seeder("wechat.orders", "WeChat orders the platform holds (WeixOrder JSON with identify, order_info, pay_info)")
def seed_wechat_orders(items):
    for x in as_list(items):
        key = str(x.get("identify") or x.get("out_order_id") or x.get("outorderid"))
        o = wx_keep([key], order=dict(x))
        o["status"] = "new"
    return len(as_list(items))


# ============================================================================================
# Websockets the store connects to


def on_order_platform(client, text):
    t = text.strip()
    if t == "ping":
        client.send_text("pong")
        return
    try:
        msg = json.loads(t)
    except ValueError:
        return
    if isinstance(msg, dict) and msg.get("type") == "ping":
        client.send_text("pong")


ORDER_PLATFORM_WS = WsEndpoint("scan-pay order platform", on_order_platform)
AFTER_WX_WS = WsEndpoint("official-account ordering", on_order_platform)
DIRECT_WX_WS = WsEndpoint("direct-mode ordering", on_order_platform)
# the head office pings the later-pay client; the client's pong is what keeps it from reconnecting
LATER_PAY_WS = WsEndpoint("mini-program later-pay", heartbeat=(20, '{"type":"ping"}'))
HANDSHAKE_WS = WsEndpoint("head-office handshake")


def add_order_platform(r):
    r.add("/takeaway/eco", takeaway_eco, ["POST"])
    r.add("/order/orderCheck", order_check, ["POST"])
    r.add("/order/ossNotify", oss_notify, ["POST"])
    r.add("/orderplatform/transferOrder", transfer_order, ["POST"])
    r.add("/orderplatform/(?P<kind>refundAlipay|refundWxpay|mtRefund|refundWlife)", scanpay_refund, ["POST"])
    r.websocket("/orderplatform/ws", ORDER_PLATFORM_WS)


def add_wxdc(r):
    r.add("/wxdc/api/(?:Order|order)/(?P<action>\\w+)", wechat_h5, ["POST"])
    r.add("/wxdc/chainApi/(?P<kind>refundAlipay|refundWxpay|mtRefund|refundWlife)", scanpay_refund, ["POST"])
    r.add("/wxdcsmall/api/Order/(?P<action>\\w+)", wechat_mini, ["POST"])
    r.add("/wxdcsmall/api/(?P<action>getPayStatus)", wechat_mini, ["POST"])
    r.add("/wxdcsmall/?(?P<action>)", wechat_mini, ["POST"])
    r.add("/norsavan-web/wx/wxBillApi.do", wx_bill_api, ["POST"])


def add_web_direct(r):
    """Direct mode (wxdctype 0) on the head-office web under /pzca/."""
    r.add("/pzca/api/(?:Order|order)/(?P<action>\\w+)\\.do", wechat_h5, ["POST"])
    r.add("/pzca/api/(?P<action>getOrderInfo|sendOrderInfo)\\.do", wdcgzh, ["POST"])
    r.websocket("/pzca/wxdc/ognws.do", DIRECT_WX_WS)
