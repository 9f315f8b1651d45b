"""
Stand-in for the e-invoice platform (einvoice.baseurl, InvoiceServiceImpl + common/InvoiceUtil),
port 18097. The base URL ends in qr-with-split; the store swaps that last part for
queryInvoiceStatus, del and red:

- .../qr-with-split?appid=&ts= (JSON invoice head, header "sign"): keeps the invoice request under
  its FPQQLSH and answers {"code": "0000", "datas": [{"qrcode", "invoicecode"}]}; the invoice is then
  waiting for the customer (status 1) until a test issues it (seed invoice.issue -> status 4);
- .../queryInvoiceStatus (form fpqqlsh): {"code": "0000", "statuscode", "data"} from what it kept;
- .../del (form requestdatas): deletes a waiting invoice; .../red (form requestdatas): reverses
  (red-letter) an issued one.
Signatures (HMAC-SHA256 with einvoice.password) are checked when a test gives the password
(seed invoice.secrets {appid: password}).
"""

import base64
import hashlib
import hmac
import json

from .core import LOCK, STATE, as_list, json_resp, loads_loose, next_id, now_str, seeder


def inv():
    s = STATE.store("einvoice")
    s.setdefault("invoices", {})
    s.setdefault("secrets", {})
    return s


def gson(obj):
    return json.dumps(obj, ensure_ascii=False, separators=(",", ":"))


def sign_ok(req, content, hex_mode=False):
    pwd = inv()["secrets"].get(req.query.get("appid", ""))
    if pwd is None:
        return True
    digest = hmac.new(pwd.encode("utf-8"), content.encode("utf-8"), hashlib.sha256).digest()
    expect = digest.hex() if hex_mode else base64.b64encode(digest).decode()
    return req.headers.get("sign") == expect


def fail(msg):
    return json_resp({"code": "9999", "msg": msg})


def issue_numbers(rec):
    rec.setdefault("fpDm", "0%011d" % next_id("fpdm", 44000000000))
    rec.setdefault("fpHm", "%08d" % next_id("fphm", 10000001))


def qr(req, m):
    if not sign_ok(req, req.text):
        return fail("签名错误")
    head = req.json if isinstance(req.json, dict) else None
    if head is None or not head.get("FPQQLSH") or head.get("JSHJ") is None:
        return fail("参数错误：缺少FPQQLSH或JSHJ")
    code = str(head["FPQQLSH"])
    host = req.headers.get("host", "127.0.0.1:%d" % req.port)
    with LOCK:
        if code in inv()["invoices"]:
            return fail("发票请求流水号重复：%s" % code)
        inv()["invoices"][code] = {"fpqqlsh": code, "head": head, "status": "1", "appid": req.query.get("appid"),
                                   "time": now_str(), "qrcode": "http://%s/invoice/qr/%s" % (host, code)}
    return json_resp({"code": "0000", "msg": "ok", "datas": [{"qrcode": inv()["invoices"][code]["qrcode"],
                                                              "invoicecode": code}]})


def query(req, m):
    code = req.form.get("fpqqlsh", "")
    if not sign_ok(req, gson({"fpqqlsh": code})):
        return fail("签名错误")
    rec = inv()["invoices"].get(code)
    if rec is None:
        return fail("发票请求不存在：%s" % code)
    out = {"code": "0000", "msg": "ok", "statuscode": rec["status"]}
    if rec["status"] == "4":
        out["data"] = gson({"data": gson({"fpHm": rec["fpHm"], "fpDm": rec["fpDm"]})})
    return json_resp(out)


def delete(req, m):
    raw = req.form.get("requestdatas", "")
    if not sign_ok(req, gson({"requestdatas": raw})):
        return fail("签名错误")
    items = loads_loose(raw)
    if not isinstance(items, list) or not items:
        return fail("参数错误")
    with LOCK:
        for it in items:
            rec = inv()["invoices"].get(str(it.get("FPQQLSH")))
            if rec is None:
                return fail("发票请求不存在：%s" % it.get("FPQQLSH"))
            if rec["status"] != "1":
                return fail("发票已开具，不能删除")
        for it in items:
            inv()["invoices"][str(it["FPQQLSH"])]["status"] = "2"
    return json_resp({"code": "0000", "msg": "删除成功"})


def red(req, m):
    raw = req.form.get("requestdatas", "")
    if not sign_ok(req, raw, hex_mode=True):
        return fail("签名错误")
    items = loads_loose(raw)
    if not isinstance(items, list) or not items:
        return fail("参数错误")
    with LOCK:
        for it in items:
            rec = next((r for r in inv()["invoices"].values()
                        if r.get("fpDm") == it.get("fpDm") and r.get("fpHm") == it.get("fpHm")), None)
            if rec is None or rec["status"] != "4":
                return fail("未找到已开具的发票：%s/%s" % (it.get("fpDm"), it.get("fpHm")))
            rec["status"] = "3"
            rec["red"] = dict(it, time=now_str())
    return json_resp({"code": "0000", "msg": "红冲成功"})


@seeder("invoice.issue", "the customer issued the invoice: {fpqqlsh, fpDm?, fpHm?} -> status 4")
def seed_issue(items):
    n = 0
    for x in as_list(items):
        rec = inv()["invoices"].get(str(x.get("fpqqlsh")))
        if rec is None:
            raise KeyError("no invoice request %s" % x.get("fpqqlsh"))
        rec.update({k: str(v) for k, v in x.items() if k in ("fpDm", "fpHm")})
        issue_numbers(rec)
        rec["status"] = "4"
        rec["issued_at"] = now_str()
        n += 1
    return n


@seeder("invoice.secrets", "{appid: password}: the stand-in then checks the sign header")
def seed_secrets(items):
    for x in as_list(items):
        inv()["secrets"].update({str(k): str(v) for k, v in x.items()})
    return len(as_list(items))


def add_invoice(r):
    r.add("/(?:.*/)?qr-with-split", qr, ["POST"])
    r.add("/(?:.*/)?queryInvoiceStatus", query, ["POST"])
    r.add("/(?:.*/)?del", delete, ["POST"])
    r.add("/(?:.*/)?red", red, ["POST"])
