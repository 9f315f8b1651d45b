"""
The admin paths (not a stand-in for anything): served under /__admin/ on every HTTP port of the
stand-ins, for tests only; the store program never calls them.

  GET    /__admin                          this list, the seed names and the ports
  GET    /__admin/requests?port=&path=&service=&since=   every request the stand-ins received
  GET    /__admin/state[/<store>]          what the stand-ins keep (orders, ledger, uploads...)
  POST   /__admin/reset                    forget everything
  POST   /__admin/seed/<name>              hand data to a stand-in (JSON object or list)
  GET    /__admin/payments                 the payment registry
  POST   /__admin/paid                     {"id": order/trade no, "amount_fen"?, ...}: mark paid
  PUT    /__admin/files/<port>/<path>      serve a file at that port and path (GET, Range)
  GET    /__admin/files                    the files kept
  PUT|GET|DELETE /__admin/oss/<bucket>/<key>   an OSS object; GET /__admin/oss lists them
  POST   /__admin/ws/push                  {"port", "path"?, "query"?, "client"?, "message"}
  GET    /__admin/ws/clients               connected websocket clients
  GET    /__admin/ws/messages?port=&since= messages received from / pushed to clients
  GET    /__admin/mails                    mails the SMTP stand-in received
  GET    /__admin/ftp[/<path>]             files uploaded to the FTP stand-in (list / content)
  GET    /__admin/udp                      UDP notices received on 13060
  GET    /__admin/ntp                      time requests received on 123/udp
"""

import json
import os

from . import mailftp, ntp, oss, udp
from .core import (ADMIN, LOCK, ROUTERS, SEEDERS, STATE, WS_CLIENTS, WS_MESSAGES, Response, file_put, files,
                   int_or, now_str, payment_find, payment_register, payment_unique, ws_push)


def dump(obj, status=200):
    def default(o):
        if isinstance(o, (bytes, bytearray)):
            return {"bytes": len(o)}
        if isinstance(o, set):
            return sorted(o)
        return str(o)
    return Response(status, json.dumps(obj, ensure_ascii=False, default=default, indent=1).encode("utf-8"),
                    content_type="application/json;charset=UTF-8")


def index(req, m):
    doc = (__doc__ or "").strip().splitlines()
    return dump({"admin": [l.strip() for l in doc[3:] if l.strip()],
                 "seeds": {k: v[1] for k, v in sorted(SEEDERS.items())},
                 "ports": {p: r.name for p, r in sorted(ROUTERS.items())}})


def requests_(req, m):
    q = req.query
    with LOCK:
        out = [r for r in STATE.requests
               if ("port" not in q or str(r["port"]) == q["port"])
               and ("path" not in q or q["path"] in r["path"])
               and ("service" not in q or q["service"] in r["service"])
               and int_or(q.get("since"), 0) < r["seq"]]
    return dump(out)


def state(req, m):
    name = m.group("name")
    with LOCK:
        if name:
            if name not in STATE.stores:
                return dump({"error": "no store %s" % name, "stores": sorted(STATE.stores)}, 404)
            if name == "oss_objects":
                return dump(oss.listing())
            return dump(STATE.stores[name])
        out = {k: v for k, v in STATE.stores.items() if k not in ("oss_objects", "files", "payments")}
        out["oss_objects"] = oss.listing()
        out["files"] = list(files().keys())
        out["payments"] = payment_unique()
        return dump(out)


def reset(req, m):
    STATE.reset()
    with LOCK:
        del WS_MESSAGES[:]
    mailftp.ftp_reset()
    return dump({"reset": True})


def seed(req, m):
    name = m.group("name")
    if name not in SEEDERS:
        return dump({"error": "no seed %s" % name, "seeds": sorted(SEEDERS)}, 404)
    if req.json is None:
        return dump({"error": "the body must be JSON"}, 400)
    try:
        with LOCK:
            n = SEEDERS[name][0](req.json)
    except (KeyError, TypeError, ValueError, AttributeError) as e:
        return dump({"error": "bad seed data: %s" % e}, 400)
    return dump({"seed": name, "count": n})


def payments_(req, m):
    return dump(payment_unique())


def paid(req, m):
    d = req.json if isinstance(req.json, dict) else {}
    ident = d.get("id")
    if ident in (None, ""):
        return dump({"error": "give the order or trade number as id"}, 400)
    with LOCK:
        rec = payment_find(ident)
        if rec is None:
            rec = payment_register(d.get("service", "admin"), [ident], d.get("amount_fen"))
        rec["status"] = "paid"
        rec["paid_at"] = d.get("paid_at") or now_str()
        for k, v in d.items():
            if k not in ("id", "service", "paid_at", "ids", "status"):
                rec[k] = v
    return dump(rec)


def files_put(req, m):
    port, path = int(m.group("port")), "/" + m.group("path")
    file_put(port, path, req.body, req.headers.get("content-type", "application/octet-stream"))
    return dump({"port": port, "path": path, "size": len(req.body)})


def files_list(req, m):
    with LOCK:
        return dump({k: {"size": len(v["data"]), "type": v["type"], "time": v["time"]} for k, v in files().items()})


def oss_admin(req, m):
    bucket, key = m.group("bucket"), m.group("key")
    if req.method == "PUT":
        o = oss.put_object(bucket, key, req.body, req.headers.get("content-type", "application/octet-stream"))
        return dump({"bucket": bucket, "key": key, "etag": o["etag"], "size": len(req.body)})
    if req.method == "DELETE":
        with LOCK:
            gone = oss.objects().get(bucket, {}).pop(key, None)
        return dump({"deleted": gone is not None})
    with LOCK:
        o = oss.objects().get(bucket, {}).get(key)
    if o is None:
        return dump({"error": "no object"}, 404)
    return Response(200, o["data"], {"ETag": '"%s"' % o["etag"]}, o["content_type"])


def oss_list(req, m):
    return dump(oss.listing())


def ws_push_(req, m):
    d = req.json if isinstance(req.json, dict) else None
    if d is None or "message" not in d:
        return dump({"error": "body: {port, path?, query?, client?, message}"}, 400)
    msg = d["message"] if isinstance(d["message"], str) else json.dumps(d["message"], ensure_ascii=False)
    sent = ws_push(d.get("port"), d.get("path"), d.get("query"), msg, d.get("client"))
    return dump({"sent": sent, "count": len(sent)}, 200 if sent else 404)


def ws_clients(req, m):
    with LOCK:
        return dump([c.info() for c in WS_CLIENTS])


def ws_messages(req, m):
    q = req.query
    with LOCK:
        return dump([x for x in WS_MESSAGES if ("port" not in q or str(x["port"]) == q["port"])
                     and int_or(q.get("since"), 0) < x["seq"]])


def mails_(req, m):
    return dump(STATE.store("mails", list))


def ftp_(req, m):
    path = m.group("path")
    if not path:
        return dump({"files": mailftp.ftp_listing(), "uploads": STATE.store("ftp_uploads", list)})
    real = os.path.normpath(os.path.join(mailftp.ftp_root(), path))
    if not real.startswith(mailftp.ftp_root()) or not os.path.isfile(real):
        return dump({"error": "no file"}, 404)
    with open(real, "rb") as f:
        return Response(200, f.read(), content_type="application/octet-stream")


def udp_(req, m):
    return dump(udp.notices())


def ntp_(req, m):
    return dump(ntp.requests())


def install():
    a = ADMIN.add
    a("/__admin/?", index, ["GET"])
    a("/__admin/requests", requests_, ["GET"])
    a("/__admin/state(?:/(?P<name>[\\w.-]+))?", state, ["GET"])
    a("/__admin/reset", reset, ["POST"])
    a("/__admin/seed/(?P<name>[\\w.-]+)", seed, ["POST"])
    a("/__admin/payments", payments_, ["GET"])
    a("/__admin/paid", paid, ["POST"])
    a("/__admin/files/(?P<port>\\d+)/(?P<path>.+)", files_put, ["PUT", "POST"])
    a("/__admin/files", files_list, ["GET"])
    a("/__admin/oss/(?P<bucket>[^/]+)/(?P<key>.+)", oss_admin, ["PUT", "GET", "DELETE"])
    a("/__admin/oss", oss_list, ["GET"])
    a("/__admin/ws/push", ws_push_, ["POST"])
    a("/__admin/ws/clients", ws_clients, ["GET"])
    a("/__admin/ws/messages", ws_messages, ["GET"])
    a("/__admin/mails", mails_, ["GET"])
    a("/__admin/ftp(?:/(?P<path>.*))?", ftp_, ["GET"])
    a("/__admin/udp", udp_, ["GET"])
    a("/__admin/ntp", ntp_, ["GET"])
