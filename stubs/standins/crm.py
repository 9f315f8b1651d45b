"""
Stand-in for the member CRM (the WeChat-life style member system of crm_system.url, also the
TikTok voucher service at crm_system.tiktokurl), port 18091; the head-office gateway
(pzgateway.do) and the store API (norsavan.do userAccount / orderSync) reach the same ledger.

Protocol (003_member WSHMember): form POST of appid, method, req (JSON), ts, v, sig; answer
{"errcode": int, "errmsg": text, "res": ...}. The ledger keeps members (seeded by tests), charges,
deal locks and deals, coupons, TikTok vouchers, and changes them only as the requests say.
Money is in fen, as the CRM requests carry it.
"""

import hashlib
import random

from .core import (LOCK, STATE, Router, as_list, int_or, json_resp, loads_loose, next_id,
                   now_str, seeder)


def crm():
    s = STATE.store("crm")
    for k in ("members", "charges", "locks", "deals", "coupons", "grades", "tags", "cashiers", "tiktok",
              "evaluations", "secrets", "receipts"):
        s.setdefault(k, {} if k in ("members", "charges", "locks", "deals", "coupons", "tiktok",
                                    "evaluations", "secrets") else [])
    return s


def ok(res=None, msg="ok"):
    return {"errcode": 0, "errmsg": msg, "res": res if res is not None else {}}


def err(code, msg):
    return {"errcode": code, "errmsg": msg, "res": {}}


def member(cno):
    if cno in (None, ""):
        return None
    return crm()["members"].get(str(cno))


def find_member(value):
    """By card number, phone, open id or member token."""
    if value in (None, ""):
        return None
    value = str(value)
    ms = crm()["members"]
    if value in ms:
        return ms[value]
    for m in ms.values():
        if value in (str(m.get("phone", "")), str(m.get("openid", "")), str(m.get("wl_token", "")),
                     str(m.get("acno", ""))):
            return m
    return None


def locked_amounts(cno):
    bal = cred = 0
    for lk in crm()["locks"].values():
        if lk["cno"] == cno and lk["status"] == "locked":
            bal += lk["sub_balance"]
            cred += lk["sub_credit"]
    return bal, cred


def account(m):
    bal_locked, cred_locked = locked_amounts(m["cno"])
    coupons = [c for c in crm()["coupons"].values() if c.get("cno") == m["cno"] and c["status"] == "unused"]
    out = dict(m)
    out.update({"balance": m["balance"], "credit": m["credit"], "grade_name": m.get("grade_name", ""),
                "locked_balance": bal_locked, "locked_credit": cred_locked, "coupons": coupons})
    out.pop("secret", None)
    return out


def coupon_ids(value):
    value = loads_loose(value)
    if value in (None, ""):
        return []
    if isinstance(value, list):
        return [str(v) for v in value]
    return [v for v in str(value).split(",") if v]


# ---------------------------------------------------------------------------------------------


def m_userAccount(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    return ok([account(m)])


def m_userAuth(q):
    m = find_member(q.get("wl_token"))
    return ok(account(m)) if m else err(1001, "会员身份无效")


def m_userCheckcard(q):
    m = find_member(q.get("acno")) or find_member(q.get("phone"))
    return ok(account(m)) if m else err(1001, "会员不存在")


def m_c2uinfo(q):
    m = find_member(q.get("c"))
    return ok(account(m)) if m else err(1001, "会员不存在")


def m_userEditTransSecret(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    if str(m.get("secret", "")) != str(q.get("orignal_secret") or ""):
        return err(1002, "原交易密码错误")
    if q.get("new_secret") != q.get("new_secret_again") or not q.get("new_secret"):
        return err(1003, "两次输入的新密码不一致")
    m["secret"] = str(q.get("new_secret"))
    return ok({"cno": m["cno"]})


def m_dealLock(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    biz_id = str(q.get("biz_id") or "")
    if not biz_id:
        return err(1004, "缺少biz_id")
    lk_old = crm()["locks"].get(biz_id)
    if lk_old and lk_old["status"] != "locked":
        return err(1005, "该交易已处理")
    sub_balance = int_or(q.get("sub_balance"), 0)
    sub_credit = int_or(q.get("sub_credit"), 0)
    bal_locked, cred_locked = locked_amounts(m["cno"])
    if lk_old:
        bal_locked -= lk_old["sub_balance"]
        cred_locked -= lk_old["sub_credit"]
    if sub_balance > m["balance"] - bal_locked:
        return err(2001, "储值余额不足")
    if sub_credit > m["credit"] - cred_locked:
        return err(2002, "积分不足")
    ids = coupon_ids(q.get("deno_coupon_ids"))
    for cid in ids:
        c = crm()["coupons"].get(cid)
        if not c or c.get("cno") != m["cno"] or c["status"] != "unused":
            return err(2003, "券不可用：" + cid)
    lk = {"biz_id": biz_id, "lock_biz_id": q.get("lock_biz_id"), "cno": m["cno"], "sub_balance": sub_balance,
          "sub_credit": sub_credit, "deno_coupon_ids": ids, "shop_id": q.get("shop_id"),
          "cashier_id": q.get("cashier_id"), "status": "locked", "time": now_str()}
    if str(q.get("is_verify", "0")) == "1":
        lk["verify_code"] = "%06d" % random.randint(0, 999999)
        lk["verified"] = False
    crm()["locks"][biz_id] = lk
    return ok({k: v for k, v in lk.items() if k != "verify_code"})


def m_dealLockQuery(q):
    lk = crm()["locks"].get(str(q.get("biz_id")))
    if not lk or (q.get("cno") and str(q.get("cno")) != lk["cno"]):
        return err(2004, "未找到锁定记录")
    return ok({k: v for k, v in lk.items() if k != "verify_code"})


def m_dealLockverify(q):
    lk = crm()["locks"].get(str(q.get("biz_id")))
    if not lk or lk["status"] != "locked":
        return err(2004, "未找到锁定记录")
    if "verify_code" in lk and str(q.get("verify_code")) != lk["verify_code"]:
        return err(2005, "验证码错误")
    lk["verified"] = True
    return ok({"biz_id": lk["biz_id"], "verified": True})


def m_dealUnlock(q):
    cno = str(q.get("cno") or "")
    n = 0
    for lk in crm()["locks"].values():
        if lk["cno"] == cno and lk["status"] == "locked":
            lk["status"] = "unlocked"
            n += 1
    return ok({"cno": cno, "unlocked": n})


def m_dealCommit(q):
    biz_id = str(q.get("biz_id") or "")
    lk = crm()["locks"].get(biz_id)
    if not lk or lk["status"] != "locked":
        return err(2004, "未找到锁定记录")
    if "verify_code" in lk and not lk.get("verified") and str(q.get("verify_code")) != lk["verify_code"]:
        return err(2005, "验证码错误")
    m = member(lk["cno"])
    m["balance"] -= lk["sub_balance"]
    m["credit"] -= lk["sub_credit"]
    for cid in lk["deno_coupon_ids"]:
        crm()["coupons"][cid]["status"] = "used"
    lk["status"] = "committed"
    deal_id = str(next_id("crm-deal", 800001))
    deal = {"deal_id": deal_id, "biz_id": biz_id, "cno": m["cno"], "sub_balance": lk["sub_balance"],
            "sub_credit": lk["sub_credit"], "deno_coupon_ids": lk["deno_coupon_ids"], "status": "committed",
            "time": now_str()}
    crm()["deals"][deal_id] = deal
    return ok(dict(deal, balance=m["balance"], credit=m["credit"]))


def m_dealCancel(q):
    biz_id = str(q.get("biz_id") or "")
    deal = next((d for d in crm()["deals"].values() if d["biz_id"] == biz_id and d["status"] == "committed"), None)
    if not deal:
        lk = crm()["locks"].get(biz_id)
        if lk and lk["status"] == "locked":
            lk["status"] = "unlocked"
            return ok({"biz_id": biz_id, "status": "unlocked"})
        return err(2006, "未找到可撤销的交易")
    m = member(deal["cno"])
    m["balance"] += deal["sub_balance"]
    m["credit"] += deal["sub_credit"]
    for cid in deal["deno_coupon_ids"]:
        crm()["coupons"][cid]["status"] = "unused"
    deal["status"] = "cancelled"
    return ok(dict(deal, balance=m["balance"], credit=m["credit"]))


def m_consumeView(q):
    deal = crm()["deals"].get(str(q.get("deal_id")))
    return ok(deal) if deal else err(2007, "交易不存在")


def charge_by(q):
    c = crm()["charges"]
    if q.get("biz_id") not in (None, "") and str(q.get("biz_id")) in c:
        return c[str(q.get("biz_id"))]
    cid = q.get("charge_id")
    return next((x for x in c.values() if cid not in (None, "") and str(x.get("charge_id")) == str(cid)), None)


def charge_view(ch):
    # type: 1 recharged, 7 recharge cancelled, 0 waiting for commit
    return dict(ch, type={"committed": 1, "cancelled": 7}.get(ch["status"], 0))


def m_chargeCommit(q):
    ch = charge_by(q)
    if not ch:
        return err(3001, "充值记录不存在")
    if ch["status"] == "committed":
        return ok(charge_view(ch), "已充值")
    if ch["status"] != "pending":
        return err(3002, "充值已撤销")
    m = member(ch["cno"])
    if not m:
        return err(1001, "会员不存在")
    m["balance"] += ch["money"] + ch.get("present", 0)
    ch["status"] = "committed"
    ch["charge_id"] = ch.get("charge_id") or str(next_id("crm-charge", 500001))
    ch["is_diy"] = q.get("is_diy")
    ch["committed_at"] = now_str()
    return ok(dict(charge_view(ch), balance=m["balance"]))


def m_chargeCancel(q):
    ch = charge_by(q)
    if not ch or ch["status"] != "committed":
        return err(3003, "未找到可撤销的充值")
    m = member(ch["cno"])
    if m["balance"] < ch["money"] + ch.get("present", 0):
        return err(3004, "余额不足，无法撤销充值")
    m["balance"] -= ch["money"] + ch.get("present", 0)
    ch["status"] = "cancelled"
    return ok(dict(charge_view(ch), balance=m["balance"]))


def m_chargeView(q):
    ch = charge_by(q)
    return ok(charge_view(ch)) if ch else err(3001, "充值记录不存在")


def m_chargeDetailByBzid(q):
    return m_chargeView({"biz_id": q.get("biz_id")})


def m_chargeReceipt(q):
    ch = charge_by(q)
    if not ch or ch["status"] != "committed":
        return err(3001, "充值记录不存在")
    if ch.get("receipt"):
        return err(8009, "该充值已开发票")
    ch["receipt"] = True
    return ok(charge_view(ch))


def receiptable(cno, shop_id):
    total = sum(ch["money"] for ch in crm()["charges"].values()
                if ch["cno"] == str(cno) and ch["status"] == "committed" and not ch.get("receipt")
                and (shop_id in (None, "") or str(ch.get("shop_id", shop_id)) == str(shop_id)))
    used = sum(r["money"] for r in crm()["receipts"] if r["cno"] == str(cno)
               and (shop_id in (None, "") or str(r.get("shop_id")) == str(shop_id)))
    return max(0, total - used)


def m_chargeReceiptstat(q):
    if not find_member(q.get("cno")):
        return err(1001, "会员不存在")
    return ok({"cno": str(q.get("cno")), "shop_id": q.get("shop_id"),
               "shop_total": receiptable(q.get("cno"), q.get("shop_id"))})


def m_chargeReceiptbatch(q):
    money = int_or(q.get("money"), 0)
    if any(r["biz_id"] == str(q.get("biz_id")) for r in crm()["receipts"]):
        return err(8009, "该单据已开发票")
    if money <= 0 or money > receiptable(q.get("cno"), q.get("shop_id")):
        return err(3005, "可开票金额不足")
    rec = {"cno": str(q.get("cno")), "shop_id": q.get("shop_id"), "money": money, "biz_id": str(q.get("biz_id")),
           "cashier_id": q.get("cashier_id"), "time": now_str()}
    crm()["receipts"].append(rec)
    return ok(dict(rec, shop_total=receiptable(q.get("cno"), q.get("shop_id"))))


def m_couponSend(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    n = max(1, int_or(q.get("amount"), 1))
    ids = []
    for _ in range(n):
        cid = str(next_id("crm-coupon", 700001))
        crm()["coupons"][cid] = {"id": cid, "coupon_code": cid, "cno": m["cno"], "template_id": q.get("template_id"),
                                 "biz_id": q.get("biz_id"), "status": "unused", "deno": 0, "time": now_str()}
        ids.append(cid)
    return ok({"coupon_ids": ids})


def m_diyGiftCoupon(q):
    c = crm()["coupons"].get(str(q.get("user_coupon_id")))
    if not c:
        return err(2008, "券不存在")
    c["deno"] = int_or(q.get("deno"), 0)
    c["diy_biz_id"] = q.get("biz_id")
    return ok(c)


def coupon_by_code(code):
    return next((c for c in crm()["coupons"].values() if str(c.get("coupon_code")) == str(code)), None)


def m_useCouponCode(q):
    c = coupon_by_code(q.get("coupon_code"))
    if not c:
        return err(2008, "券码不存在")
    if str(q.get("repeal", "0")) == "1":
        if c["status"] != "used":
            return err(2009, "券未使用，无需撤销")
        c["status"] = "unused"
        return ok(c)
    if c["status"] != "unused":
        return err(2010, "券已使用")
    deal_id = str(next_id("crm-deal", 800001))
    c["status"] = "used"
    c["deal_id"] = deal_id
    crm()["deals"][deal_id] = {"deal_id": deal_id, "biz_id": q.get("biz_id"), "cno": c.get("cno"),
                               "sub_balance": 0, "sub_credit": 0, "deno_coupon_ids": [c["id"]],
                               "status": "committed", "time": now_str(), "kind": "coupon"}
    return ok(dict(c, deal_id=deal_id))


def m_useByScanCancel(q):
    deal = crm()["deals"].get(str(q.get("deal_id")))
    if not deal or deal["status"] != "committed":
        return err(2007, "交易不存在")
    return m_dealCancel({"biz_id": deal["biz_id"]}) if deal.get("kind") != "coupon" else _cancel_coupon_deal(deal)


def _cancel_coupon_deal(deal):
    for cid in deal["deno_coupon_ids"]:
        crm()["coupons"][cid]["status"] = "unused"
    deal["status"] = "cancelled"
    return ok(deal)


def m_creditExchange(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    sub = int_or(q.get("sub_credit"), 0)
    if sub <= 0 or sub > m["credit"] - locked_amounts(m["cno"])[1]:
        return err(2002, "积分不足")
    m["credit"] -= sub
    return ok({"cno": m["cno"], "credit": m["credit"], "biz_id": q.get("biz_id")})


def m_creditRule(q):
    return ok(crm().get("credit_rule", {}))


def m_gradeRule(q):
    return ok({"grades": crm()["grades"]})


def m_gradeEdit(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    g = next((g for g in crm()["grades"] if str(g.get("id")) == str(q.get("grid"))), None)
    if not g:
        return err(1006, "等级不存在")
    m["grade"] = g.get("id")
    m["grade_name"] = g.get("name", "")
    return ok(account(m))


def m_tagListusertags(q):
    m = find_member(q.get("cno"))
    if not m:
        return err(1001, "会员不存在")
    tags = [t for t in m.get("tags", []) if q.get("category") in (None, "") or str(t.get("category")) == str(q.get("category"))]
    return ok({"list": tags})


def m_tagGlobelist(q):
    page = max(1, int_or(q.get("page"), 1))
    return ok({"list": crm()["tags"][(page - 1) * 50: page * 50], "page": page})


def m_cashierList(q):
    page = max(1, int_or(q.get("page"), 1))
    items = [c for c in crm()["cashiers"] if q.get("shop_id") in (None, "") or str(c.get("shop_id", q.get("shop_id"))) == str(q.get("shop_id"))]
    return ok({"list": items[(page - 1) * 50: page * 50], "page": page})


def m_pushServiceInfo(q, host):
    biz_id = str(q.get("biz_id") or next_id("crm-eval"))
    crm()["evaluations"][biz_id] = dict(q, time=now_str())
    return ok({"qrCodeContent": "http://%s/evaluate?biz_id=%s" % (host, biz_id)})


def voucher(code):
    v = crm()["tiktok"]
    if code in (None, ""):
        return None
    if str(code) in v:
        return v[str(code)]
    return next((x for x in v.values() if str(code) in (str(x.get("code")), str(x.get("qrcode_url")),
                                                          str(x.get("certificate_id")), str(x.get("verify_id")))), None)


def m_tikTokQuery(q):
    v = voucher(q.get("encrypted_code"))
    return ok(v) if v else err(4001, "券码不存在")


def m_tikTokCancel(q):
    v = voucher(q.get("certificate_id")) or voucher(q.get("verify_id"))
    if not v or v["status"] != "verified":
        return err(4002, "券未核销")
    v["status"] = "unused"
    return ok(v)


def m_tiktokFulfilmentPrepare(q):
    found = [v for v in crm()["tiktok"].values()
             if v["status"] == "unused" and (
                 (q.get("code") and str(v.get("code")) == str(q.get("code")))
                 or (q.get("qrcode_url") and str(v.get("qrcode_url")) == str(q.get("qrcode_url"))))]
    if not found:
        return err(4001, "券码不存在或不可用")
    token = "vt%d" % next_id("tiktok-token", 1000)
    for v in found:
        v["verify_token"] = token
    return ok({"verify_token": token, "certificates": found})


def m_tiktokFulfilmentVerify(q):
    token = q.get("verify_token")
    codes = [str(c) for c in as_list(loads_loose(q.get("encrypted_codes")))] or None
    results = []
    for v in crm()["tiktok"].values():
        if v.get("verify_token") == token and v["status"] == "unused" and (codes is None or v["encrypted_code"] in codes):
            v["status"] = "verified"
            v["verify_id"] = v.get("verify_id") or "vf%d" % next_id("tiktok-verify", 1000)
            results.append({"encrypted_code": v["encrypted_code"], "certificate_id": v.get("certificate_id"),
                            "verify_id": v["verify_id"], "result": 0})
    if not results:
        return err(4003, "没有可核销的券")
    return ok({"verify_results": results})


def m_tiktokFulfilmentQuery(q):
    v = voucher(q.get("encrypted_code")) or voucher(q.get("certificate_id")) or voucher(q.get("code"))
    return ok(v) if v else err(4001, "券码不存在")


def m_tiktokFulfilmentCancel(q):
    return m_tikTokCancel(q)


METHODS = {k[2:]: v for k, v in dict(globals()).items() if k.startswith("m_")}


def call(method, q, host="127.0.0.1:18091"):
    """Run one CRM method on the ledger; returns the CRM reply {errcode, errmsg, res}."""
    if not isinstance(q, dict):
        q = {}
    with LOCK:
        fn = METHODS.get(method)
        if fn is None:
            return err(9001, "不支持的接口：%s" % method)
        if method == "pushServiceInfo":
            return fn(q, host)
        return fn(q)


def sig_ok(form):
    """When a test gave the CRM the app's secret (seed crm.secrets), check the sig; else accept."""
    secret = crm()["secrets"].get(form.get("appid", ""))
    if secret is None:
        return True
    base = "&".join("%s=%s" % (k, form[k]) for k in sorted(form) if k != "sig")
    return hashlib.md5((base + "&appsecret=" + secret).encode("utf-8")).hexdigest() == form.get("sig")


def handle(req, m):
    form = req.form
    method = form.get("method") or req.query.get("method")
    if not method:
        return json_resp(err(9002, "缺少method"))
    if not sig_ok(form):
        return json_resp(err(1007, "签名错误"))
    q = loads_loose(form.get("req", "{}"))
    return json_resp(call(method, q, req.headers.get("host", "127.0.0.1:18091")))


def evaluate(req, m):
    ev = crm()["evaluations"].get(req.query.get("biz_id", ""))
    return json_resp({"errcode": 0, "errmsg": "ok", "res": ev} if ev else err(5001, "评价单不存在"))


def router():
    r = Router("member CRM")
    r.add("/evaluate", evaluate, ["GET"])
    r.add("/.*", handle)
    return r


# --- seeds --------------------------------------------------------------------------------------


def _member_defaults(x):
    x = dict(x)
    x["cno"] = str(x["cno"])
    x.setdefault("name", "")
    x.setdefault("phone", "")
    x["balance"] = int_or(x.get("balance"), 0)
    x["credit"] = int_or(x.get("credit"), 0)
    x.setdefault("grade", "")
    x.setdefault("grade_name", "")
    x.setdefault("tags", [])
    return x


@seeder("crm.members", "members: {cno, name, phone, balance(fen), credit, grade, grade_name, openid, wl_token, secret, tags}")
def seed_members(items):
    for x in as_list(items):
        m = _member_defaults(x)
        crm()["members"][m["cno"]] = m
    return len(as_list(items))


@seeder("crm.charges", "recharges waiting for chargeCommit: {biz_id, cno, money(fen), present(fen), shop_id}")
def seed_charges(items):
    for x in as_list(items):
        ch = dict(x)
        ch["biz_id"] = str(ch["biz_id"])
        ch["cno"] = str(ch["cno"])
        ch["money"] = int_or(ch.get("money"), 0)
        ch["present"] = int_or(ch.get("present"), 0)
        ch.setdefault("status", "pending")
        crm()["charges"][ch["biz_id"]] = ch
    return len(as_list(items))


@seeder("crm.coupons", "member coupons: {id, coupon_code, cno, template_id, deno}")
def seed_coupons(items):
    for x in as_list(items):
        c = dict(x)
        c["id"] = str(c.get("id") or c.get("coupon_code"))
        c.setdefault("coupon_code", c["id"])
        c.setdefault("status", "unused")
        if c.get("cno") is not None:
            c["cno"] = str(c["cno"])
        crm()["coupons"][c["id"]] = c
    return len(as_list(items))


@seeder("crm.grades", "grade rules (gradeRule): {id, name, order}")
def seed_grades(items):
    crm()["grades"].extend(as_list(items))
    return len(as_list(items))


@seeder("crm.tags", "global member tags (tagGlobelist)")
def seed_tags(items):
    crm()["tags"].extend(as_list(items))
    return len(as_list(items))


@seeder("crm.cashiers", "cashiers (cashierList)")
def seed_cashiers(items):
    crm()["cashiers"].extend(as_list(items))
    return len(as_list(items))


@seeder("crm.tiktok", "TikTok vouchers: {encrypted_code, code, qrcode_url, certificate_id, sku:{market_price}}")
def seed_tiktok(items):
    for x in as_list(items):
        v = dict(x)
        v["encrypted_code"] = str(v["encrypted_code"])
        v.setdefault("status", "unused")
        crm()["tiktok"][v["encrypted_code"]] = v
    return len(as_list(items))


@seeder("crm.secrets", "{appid: appsecret}: the CRM then checks every sig of that appid")
def seed_secrets(items):
    for x in as_list(items):
        crm()["secrets"].update({str(k): str(v) for k, v in x.items()})
    return len(as_list(items))


@seeder("crm.credit_rule", "the credit rule answered by creditRule")
def seed_credit_rule(items):
    crm()["credit_rule"] = items
    return 1
