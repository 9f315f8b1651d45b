"""
Stand-ins for the kitchen-display and printing boxes:

- the CXJ KDS/PMS box (CxjSSDPUtils.kdsServerIp = kds.cxj.url), port 18092: /order/sync/index keeps
  the orders by order_id as the sync_type messages build and change them; /api/print_service/index
  and /api/print_rawdata/index keep the print jobs;
- the cloud KDS (kds.pz.url), port 18093: ssdp/alive, order/* (dish, dishUpHurry, backDish,
  transferDishes, changeTable, mergeTable, waitStatus), base/sync, selloff/get|clear,
  rowing/get|delete; answers {"code": "0", "msg", "data"};
- the Feie cloud printer (feie.url), port 18094: Api/Open/ with apiname Open_printMsg keeps the
  slip per printer and answers {"ret": 0, "msg": "ok", "data": "<order id>"};
- the PMS print bridge (SyncPrintDataToPmsServiceImpl, setting pms.print.url), port 18103:
  /api/print_passageway/index keeps the slips (checkout, precheck, guest_bill) by print_type.
"""

import hashlib

from .core import LOCK, STATE, as_list, json_resp, next_id, now_str, seeder


# ============================================================================================
# CXJ box


def cxj():
    s = STATE.store("cxj")
    s.setdefault("orders", {})
    s.setdefault("prints", [])
    return s


def item_key(it):
    for k in ("order_item_id", "item_id", "detailed_id", "id", "uuid"):
        if isinstance(it, dict) and it.get(k) not in (None, ""):
            return str(it[k])
    return None


def cxj_sync(req, m):
    d = req.json if isinstance(req.json, dict) else None
    if d is None or not d.get("sync_type"):
        return json_resp({"code": 1, "msg": "缺少sync_type"})
    st = d["sync_type"]
    order = d.get("order") if isinstance(d.get("order"), dict) else {}
    oid = order.get("order_id", d.get("order_id"))
    items = [i for i in as_list(d.get("order_items")) if isinstance(i, dict)]
    with LOCK:
        orders = cxj()["orders"]
        o = orders.get(str(oid)) if oid is not None else None
        if st == "add":
            if oid is None:
                return json_resp({"code": 1, "msg": "缺少order_id"})
            orders[str(oid)] = {"order": order, "items": {item_key(i) or str(n): i for n, i in enumerate(items)},
                                "events": [{"sync_type": st, "time": now_str()}], "status": "open"}
            return json_resp({"code": 0, "msg": "success"})
        if o is None:
            # messages about several orders (merge, transfer, return...) are kept as events
            cxj().setdefault("events", []).append(dict(d, time=now_str()))
            return json_resp({"code": 0, "msg": "success", "note": "no such order kept: event recorded"})
        o["events"].append({"sync_type": st, "message": d, "time": now_str()})
        if st == "update":
            o["order"].update(order)
        elif st == "delete":
            o["status"] = "deleted"
        elif st in ("add_items", "update_items"):
            for n, i in enumerate(items):
                k = item_key(i) or "%d-%d" % (len(o["events"]), n)
                o["items"][k] = dict(o["items"].get(k, {}), **i)
        elif st == "delete_items":
            for i in items:
                o["items"].pop(item_key(i), None)
        elif st == "check_out":
            o["status"] = "checked_out"
            o["pays"] = d.get("order_pays")
    return json_resp({"code": 0, "msg": "success"})


def cxj_print(req, m):
    d = req.json
    if not isinstance(d, dict):
        return json_resp({"code": "1", "msg": "数据格式错误"})
    job = next_id("cxj-print")
    cxj()["prints"].append({"job": job, "path": req.path, "data": d, "time": now_str()})
    return json_resp({"code": "0", "msg": "success", "data": {"job": job}})


# ============================================================================================
# Cloud KDS


def cloud_kds():
    s = STATE.store("cloud_kds")
    for k in ("alive", "bills", "events", "selloff", "rowing", "base"):
        s.setdefault(k, {} if k in ("alive", "bills", "selloff", "rowing", "base") else [])
    return s


def ok(data=None):
    return json_resp({"code": "0", "msg": "ok", "data": data})


def bill_id(b):
    if not isinstance(b, dict):
        return None
    for k in ("billid", "billno", "outorderid"):
        if b.get(k) not in (None, ""):
            return str(b[k])
    return None


def kds_api(req, m):
    path = m.group("path")
    d = req.json if isinstance(req.json, dict) else None
    if d is None:
        return json_resp({"code": "1", "msg": "请求不是JSON"})
    ogn = str(d.get("ognid"))
    with LOCK:
        k = cloud_kds()
        if path == "ssdp/alive":
            k["alive"][ogn] = dict(d, time=now_str())
            return ok()
        if path == "base/sync":
            k["base"][ogn] = dict(d, time=now_str())
            return ok()
        if path == "order/dish":
            bid = bill_id(d.get("bill"))
            bill = k["bills"].setdefault(ogn, {}).setdefault(bid, {"bill": d.get("bill"), "table": d.get("table"),
                                                                   "items": [], "events": []})
            bill["bill"] = d.get("bill")
            bill["items"].extend(as_list(d.get("items")))
            bill["events"].append({"path": path, "time": now_str()})
            return ok()
        if path == "order/waitStatus":
            out = str(d.get("outorderid"))
            for bid, b in k["bills"].get(ogn, {}).items():
                if isinstance(b["bill"], dict) and str(b["bill"].get("outorderid")) == out:
                    done = {r.get("fdcdetailedno") for r in k["rowing"].get(ogn, {}).values()}
                    waiting = [i for i in b["items"] if str((i or {}).get("detailedno", (i or {}).get("billdetailedid"))) not in done]
                    return ok({"outorderid": out, "items": len(b["items"]), "waiting": len(waiting)})
            return json_resp({"code": "1", "msg": "订单不存在：%s" % out, "data": None})
        if path == "selloff/get":
            return ok(list(k["selloff"].get(ogn, {}).values()))
        if path == "selloff/clear":
            book = k["selloff"].get(ogn, {})
            for i in as_list(d.get("ids")):
                book.pop(str(i), None)
            return ok()
        if path == "rowing/get":
            return ok(list(k["rowing"].get(ogn, {}).values()))
        if path == "rowing/delete":
            book = k["rowing"].get(ogn, {})
            for i in as_list(d.get("ids")):
                book.pop(str(i), None)
            return ok()
        if path.startswith("order/"):
            k["events"].append(dict(d, path=path, time=now_str()))
            for b in (d.get("bill"), d.get("sourceBill"), d.get("targetBill")):
                bid = bill_id(b)
                if bid and bid in k["bills"].get(ogn, {}):
                    k["bills"][ogn][bid]["events"].append({"path": path, "time": now_str()})
            return ok()
    return json_resp({"code": "1", "msg": "不支持的接口：%s" % path})


@seeder("kds.selloff", "sold-out records made on the cloud KDS: {ognid, kdsGuqingID, dishesid, guqingflag, ...}")
def seed_selloff(items):
    for x in as_list(items):
        cloud_kds()["selloff"].setdefault(str(x.get("ognid")), {})[str(x.get("kdsGuqingID"))] = dict(x)
    return len(as_list(items))


@seeder("kds.rowing", "dishes served on the cloud KDS (rowing): {ognid, fdcdetailedno, fdcBillno, ...}")
def seed_rowing(items):
    for x in as_list(items):
        cloud_kds()["rowing"].setdefault(str(x.get("ognid")), {})[str(x.get("fdcdetailedno"))] = dict(x)
    return len(as_list(items))


# ============================================================================================
# Feie cloud printer


def feie(req, m):
    f = req.form
    with LOCK:
        cfg = STATE.store("feie_config")
        if f.get("apiname") != "Open_printMsg":
            return json_resp({"ret": 1001, "msg": "不支持的apiname：%s" % f.get("apiname"), "data": None})
        ukey = cfg.get(f.get("user", ""))
        if ukey is not None and hashlib.sha1((f.get("user", "") + ukey + f.get("stime", "")).encode()).hexdigest() != f.get("sig"):
            return json_resp({"ret": 1002, "msg": "签名错误", "data": None})
        if not f.get("sn") or not f.get("content"):
            return json_resp({"ret": 1003, "msg": "缺少sn或content", "data": None})
        order_id = "%s_%s_%d" % (f["sn"], f.get("stime", ""), next_id("feie"))
        STATE.store("feie_prints").setdefault(f["sn"], []).append(
            {"orderid": order_id, "content": f["content"], "times": f.get("times"), "time": now_str()})
    return json_resp({"ret": 0, "msg": "ok", "data": order_id, "serverExecutedTime": 1})


@seeder("feie.users", "{user: ukey}: the Feie stand-in then checks sig = sha1(user+ukey+stime)")
def seed_feie_users(items):
    for x in as_list(items):
        STATE.store("feie_config").update({str(k): str(v) for k, v in x.items()})
    return len(as_list(items))


# ============================================================================================
# PMS print bridge


def pms_bridge(req, m):
    d = req.json
    if not isinstance(d, dict) or not d.get("print_type"):
        return json_resp({"code": 1, "msg": "数据格式错误：缺少print_type"})
    jobs = STATE.store("pms_bridge").setdefault("slips", [])
    jobs.append({"print_type": d["print_type"], "order_no": d.get("order_no"), "data": d, "time": now_str()})
    return json_resp({"code": 0, "msg": "success", "data": {"count": len(jobs)}})


def add_cxj(r):
    r.add("/order/sync/index", cxj_sync, ["POST"])
    r.add("/api/(?:print_service|print_rawdata)/index", cxj_print, ["POST"])


def add_cloud_kds(r):
    r.add("/(?P<path>ssdp/alive|base/sync|order/\\w+|selloff/get|selloff/clear|rowing/get|rowing/delete)", kds_api,
          ["POST"])


def add_feie(r):
    r.add("/Api/Open/?", feie, ["POST"])


def add_pms(r):
    r.add("/api/print_passageway/index", pms_bridge, ["POST"])
