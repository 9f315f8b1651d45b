"""
Stand-ins for the smaller outside services:

- the alert robot (DingTalk-style webhook; ExceptionToDD.getTakeOutRobot and the alert URLs),
  port 18089: /robot/send?access_token= keeps {msgtype, text:{content}} and answers
  {"errcode": 0, "errmsg": "ok"};
- the supply chain (configure.logisticsbaseurl + basicapi.php), port 18098:
  basicapi.php?do=orderInfo&type=add&apikey=&sid=&day= with form front, sign, arr (the orders as
  one JSON object keyed by index "0", "1", ...); keeps the orders per store and day and answers
  {"code": "1", "success": true} (the store's success shape);
- the mall property upload (property.url; BillToPropertyServiceImpl), port 18099, any path: the JSON
  sales upload ({errorCode, errorMessage}) and the SOAP 1.2 calls processdata, postesalescreate,
  postsalescreate (answers in the soap: prefix the store reads);
- the ops monitor (WebDataToMailImpl settlement/upload.do, merchant/upload.do), port 18101:
  answers {"meta": {"code": "000000"}};
- the Tomcat manager (UpgradeApiServiceImpl.deployTomcat, /manager/text/reload, Basic auth) and the
  head-office-side shop gateways (/norsavan-gateway/shopMonitor/sayToShop.do), port 18102.
"""

import base64
import hashlib
import xml.etree.ElementTree as ET

from .core import LOCK, STATE, as_list, json_resp, loads_loose, now_str, seeder, text_resp


# ---- alert robot


def robot(req, m):
    d = req.json if isinstance(req.json, dict) else None
    if d is None or not d.get("msgtype"):
        return json_resp({"errcode": 40035, "errmsg": "缺少参数 msgtype"})
    content = (d.get(d["msgtype"]) or {}).get("content") if isinstance(d.get(d["msgtype"]), dict) else None
    STATE.store("robot").setdefault("messages", []).append(
        {"token": req.query.get("access_token"), "msgtype": d["msgtype"], "content": content, "time": now_str()})
    return json_resp({"errcode": 0, "errmsg": "ok"})


# ---- supply chain


def supply_chain(req, m):
    q, f = req.query, req.form
    if q.get("do") != "orderInfo" or q.get("type") != "add":
        return json_resp({"code": "0", "success": False, "desc": "不支持的操作：%s/%s" % (q.get("do"), q.get("type"))})
    pwd = STATE.store("supply_secrets").get(q.get("apikey", ""))
    if pwd is not None and hashlib.md5((f.get("front", "") + pwd).encode()).hexdigest() != f.get("sign"):
        return json_resp({"code": "0", "success": False, "desc": "签名错误"})
    arr = loads_loose(f.get("arr", ""))
    if not isinstance(arr, dict) or not arr or not all(k.isdigit() for k in arr):
        return json_resp({"code": "0", "success": False, "desc": "arr不是按序号排列的订单"})
    orders = [loads_loose(arr[k]) for k in sorted(arr, key=int)]
    with LOCK:
        book = STATE.store("supply_chain").setdefault("%s/%s" % (q.get("sid"), q.get("day")), [])
        book.extend(orders)
        total = len(book)
    return json_resp({"code": "1", "success": True, "desc": "ok", "count": len(orders), "total": total})


@seeder("supply.secrets", "{apikey: apipwd}: the supply chain then checks sign = md5(front + apipwd)")
def seed_supply(items):
    for x in as_list(items):
        STATE.store("supply_secrets").update({str(k): str(v) for k, v in x.items()})
    return len(as_list(items))


# ---- mall property upload

SOAP_REPLY = ('<?xml version="1.0" encoding="utf-8"?>'
              '<soap:Envelope xmlns:soap="http://www.w3.org/2003/05/soap-envelope" '
              'xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema">'
              '<soap:Body>%s</soap:Body></soap:Envelope>')


def local(tag):
    return tag.rsplit("}", 1)[-1]


def find_text(el, name):
    for e in el.iter():
        if local(e.tag) == name:
            return (e.text or "").strip()
    return ""


def property_upload(req, m):
    body = req.text.strip()
    book = STATE.store("property")
    if "Envelope" in body[:400]:
        try:
            root = ET.fromstring(req.body)
        except ET.ParseError as e:
            return text_resp("bad xml: %s" % e, 400)
        op_el = next((e for e in root.iter() if local(e.tag) in ("processdata", "postesalescreate", "postsalescreate")),
                     None)
        if op_el is None:
            return text_resp("unknown SOAP operation", 400, "application/soap+xml;charset=utf-8")
        op = local(op_el.tag)
        if op == "processdata":
            fields = find_text(op_el, "inputpara").split(",")
            err = "" if len(fields) >= 10 and fields[3] else "inputpara格式错误"
            if not err:
                book.setdefault("processdata", []).append({"user": find_text(op_el, "userid"), "cmdid": find_text(op_el, "cmdid"),
                                                           "inputpara": fields, "time": now_str()})
            inner = ('<processdataResponse xmlns="http://tempurl.org"><processdataResult>%d</processdataResult>'
                     '<outputpara></outputpara><rtn>%d</rtn><errormsg>%s</errormsg></processdataResponse>'
                     % (0 if not err else 1, 0 if not err else 1, err))
        else:
            docno = find_text(op_el, "txdocno")
            ok = bool(docno) and bool(find_text(op_el, "storecode") or find_text(op_el, "mallid"))
            if ok:
                book.setdefault(op, []).append({"user": find_text(op_el, "username"), "txdocno": docno,
                                                "netamount": find_text(op_el, "netamount"), "xml": body, "time": now_str()})
            inner = ('<{op}Response xmlns="http://tempurl.org"><{op}Result><header><responsecode>{code}</responsecode>'
                     '<responsemessage>{msg}</responsemessage></header></{op}Result></{op}Response>'
                     .format(op=op, code=0 if ok else -1, msg="ok" if ok else "缺少单号或店铺号"))
        return text_resp(SOAP_REPLY % inner, 200, "application/soap+xml;charset=utf-8")
    d = req.json
    if not isinstance(d, dict):
        return json_resp({"errorCode": -1, "errorMessage": "请求不是JSON"})
    book.setdefault("json", []).append({"data": d, "time": now_str()})
    return json_resp({"errorCode": 0, "errorMessage": ""})


# ---- ops monitor


def monitor(req, m):
    d = req.json
    if not isinstance(d, list):
        return json_resp({"meta": {"code": "100001", "message": "数据格式错误"}})
    STATE.store("monitor").setdefault(m.group("kind"), []).append({"data": d, "time": now_str()})
    return json_resp({"meta": {"code": "000000", "message": "ok"}, "data": {"count": len(d)}})


# ---- Tomcat manager and shop gateways


def tomcat_reload(req, m):
    auth = req.headers.get("authorization", "")
    users = STATE.store("tomcat_users")
    if not auth.startswith("Basic "):
        return text_resp("401 Unauthorized", 401, headers={"WWW-Authenticate": 'Basic realm="Tomcat Manager Application"'})
    try:
        user, _, pwd = base64.b64decode(auth[6:]).decode("utf-8").partition(":")
    except ValueError:
        return text_resp("401 Unauthorized", 401)
    if users and users.get(user) != pwd:
        return text_resp("401 Unauthorized", 401, headers={"WWW-Authenticate": 'Basic realm="Tomcat Manager Application"'})
    path = req.query.get("path", "")
    if not path.startswith("/"):
        return text_resp("FAIL - Invalid context path [%s] was specified\n" % path)
    STATE.store("tomcat").setdefault("reloads", []).append({"path": path, "user": user, "time": now_str()})
    return text_resp("OK - Reloaded application at context path [%s]\n" % path)


@seeder("tomcat.users", "{user: password}: the manager then accepts only these")
def seed_tomcat_users(items):
    for x in as_list(items):
        STATE.store("tomcat_users").update({str(k): str(v) for k, v in x.items()})
    return len(as_list(items))


def say_to_shop(req, m):
    q = req.query
    if not q.get("ognNo") or not q.get("msgType"):
        return json_resp({"code": "1", "msg": "缺少ognNo或msgType"})
    STATE.store("shop_gateway").setdefault(q["ognNo"], []).append(
        {"msgType": q["msgType"], "msg": q.get("msg"), "host": req.headers.get("host"), "time": now_str()})
    return json_resp({"code": "0", "msg": "已下发", "ognNo": q["ognNo"]})


def add_robot(r):
    r.add("/robot/send", robot, ["POST"])


def add_supply(r):
    r.add("/(?:.*/)?basicapi.php", supply_chain, ["POST"])


def add_property(r):
    r.add("/.*", property_upload, ["POST"])


def add_monitor(r):
    r.add("/(?P<kind>settlement|merchant)/upload.do", monitor, ["POST"])


def add_tomcat(r):
    r.add("/manager/text/reload", tomcat_reload, ["GET"])
    r.add("/norsavan-gateway/shopMonitor/sayToShop.do", say_to_shop, ["GET"])
