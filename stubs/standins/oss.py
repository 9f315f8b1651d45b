"""
Stand-in for Aliyun OSS (object storage), port 18090: PUT / GET / HEAD / DELETE of objects by
bucket and key, with ETag (MD5, upper-case hex in quotes), x-oss-hash-crc64ecma, Last-Modified,
conditional GET (If-None-Match / If-Match / If-Modified-Since, quotes optional) and the OSS XML
error body (NoSuchKey, NotModified as 304, PreconditionFailed).

The bucket travels in the path (/<bucket>/<key>: what SDK 3.17.4 sends for the endpoints
127.0.0.1:<port> and localhost:<port>), in the host (<bucket>.<host>/<key>) or, behind a CNAME-style
endpoint, nowhere but the V1 signature (Authorization: OSS <id>:<sig> over "/<bucket>/<key>"). The
stand-in places a request by checking that signature against the buckets it knows (the
omp.oss.bucket.* settings, buckets already holding objects, buckets a test names) with the secrets
it knows (omp.oss.access-key-secret, secrets a test adds). A request it cannot place goes to the
bucket "_unsigned"; a GET then falls back to the only bucket holding that key.
"""

import base64
import bz2
import email.utils
import hashlib
import hmac
import time
import urllib.parse

from .core import LOCK, SETTINGS, STATE, Response, Router, as_list, now_str, seeder

SUB_RESOURCES = {"acl", "uploads", "location", "cors", "logging", "website", "referer", "lifecycle", "delete",
                 "append", "tagging", "objectMeta", "uploadId", "partNumber", "security-token", "position",
                 "img", "style", "styleName", "replication", "replicationProgress", "replicationLocation",
                 "cname", "bucketInfo", "comp", "qos", "live", "status", "vod", "startTime", "endTime", "symlink",
                 "x-oss-process", "response-content-type", "response-content-language", "response-expires",
                 "response-cache-control", "response-content-disposition", "response-content-encoding",
                 "restore", "callback", "callback-var", "versionId", "versioning", "versions", "policy",
                 "requestPayment", "x-oss-traffic-limit", "encryption", "inventory", "inventoryId",
                 "continuation-token", "worm", "wormId", "wormExtend"}


def objects():
    return STATE.store("oss_objects")        # bucket -> key -> object


def oss_config():
    s = STATE.store("oss_config")
    s.setdefault("secrets", [])
    s.setdefault("buckets", [])
    return s


def known_secrets():
    out = [SETTINGS.get("omp.oss.access-key-secret", "")]
    out += oss_config()["secrets"]
    return [s for s in dict.fromkeys(out) if s is not None]


def known_buckets():
    names = [v for k, v in SETTINGS.props.items() if k.startswith("omp.oss.bucket.")]
    names += ["profiles-omp-pro", "report-omp", "order-omp", "soldout-omp"]
    names += list(objects().keys()) + oss_config()["buckets"]
    return [b for b in dict.fromkeys(names) if b and b != "_unsigned"]


# ---- CRC-64/XZ (the ECMA-182 polynomial, reflected), as OSS computes x-oss-hash-crc64ecma

_POLY = 0xC96C5795D7870F42
_TABLE = []
for _i in range(256):
    _c = _i
    for _ in range(8):
        _c = (_c >> 1) ^ _POLY if _c & 1 else _c >> 1
    _TABLE.append(_c)


def crc64(data):
    crc = 0xFFFFFFFFFFFFFFFF
    for b in data:
        crc = _TABLE[(crc ^ b) & 0xFF] ^ (crc >> 8)
    return crc ^ 0xFFFFFFFFFFFFFFFF


# ---- signature V1


def string_to_sign(req, resource):
    h = req.headers
    oss_headers = sorted((k, v.strip()) for k, v in h.items() if k.startswith("x-oss-"))
    canon = "".join("%s:%s\n" % (k, v) for k, v in oss_headers)
    subs = sorted((k, v) for k, v in urllib.parse.parse_qsl(req.query_string, keep_blank_values=True)
                  if k in SUB_RESOURCES)
    if subs:
        resource += "?" + "&".join(k if v == "" else "%s=%s" % (k, v) for k, v in subs)
    return "\n".join([req.method, h.get("content-md5", ""), h.get("content-type", ""), h.get("date", ""),
                      canon + resource])


def signature_matches(req, resource):
    auth = req.headers.get("authorization", "")
    if not auth.startswith("OSS ") or ":" not in auth:
        return False
    sig = auth.split(":", 1)[1].strip()
    sts = string_to_sign(req, resource).encode("utf-8")
    for secret in known_secrets():
        mac = base64.b64encode(hmac.new(secret.encode("utf-8"), sts, hashlib.sha1).digest()).decode()
        if hmac.compare_digest(mac, sig):
            return True
    return False


def resolve(req):
    """(bucket, key, signed) of a request."""
    path = req.path
    key = path[1:]
    host = req.headers.get("host", "").rsplit(":", 1)[0]
    if host and not host.replace(".", "").isdigit() and "." in host:
        # virtual-host style: <bucket>.<endpoint host>/<key>
        b = host.split(".", 1)[0]
        if signature_matches(req, "/%s/%s" % (b, key)):
            return b, key, True
    for b in known_buckets():
        if signature_matches(req, "/%s/%s" % (b, key)):
            return b, key, True
    # path-style /<bucket>/<key>
    if "/" in key:
        b, k = key.split("/", 1)
        if signature_matches(req, "/%s/%s" % (b, k)):
            return b, k, True
    return "_unsigned", key, False


def find_any(key):
    holders = [b for b, objs in objects().items() if key in objs]
    return holders[0] if len(holders) == 1 else None


# ---- responses


def error(status, code, message, key=""):
    rid = "%024X" % (int(time.time() * 1000000))
    body = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error>\n  <Code>%s</Code>\n  <Message>%s</Message>\n'
            '  <RequestId>%s</RequestId>\n  <HostId>127.0.0.1</HostId>\n  <Key>%s</Key>\n</Error>\n'
            % (code, message, rid, key))
    return Response(status, body.encode("utf-8"), {"x-oss-request-id": rid, "Server": "AliyunOSS"},
                    "application/xml")


def obj_headers(o):
    h = {"ETag": '"%s"' % o["etag"], "x-oss-hash-crc64ecma": str(o["crc64"]), "Last-Modified": o["last_modified"],
         "x-oss-request-id": "%024X" % int(time.time() * 1000000), "Server": "AliyunOSS",
         "x-oss-object-type": "Normal", "x-oss-storage-class": "Standard", "Accept-Ranges": "bytes"}
    for k, v in o["meta"].items():
        h[k] = v
    return h


def put_object(bucket, key, data, ctype="application/octet-stream", meta=None):
    o = {"data": data, "etag": hashlib.md5(data).hexdigest().upper(), "crc64": crc64(data),
         "content_type": ctype or "application/octet-stream", "meta": meta or {},
         "last_modified": email.utils.formatdate(usegmt=True), "time": now_str(), "mtime": time.time()}
    with LOCK:
        objects().setdefault(bucket, {})[key] = o
    return o


def get_object(bucket, key):
    with LOCK:
        if bucket and key in objects().get(bucket, {}):
            return objects()[bucket][key]
        b = find_any(key)
        return objects()[b][key] if b else None


def decoded(data):
    """Text of an object; BZip2 uploads (the store's bz2 order files) are unpacked."""
    if data[:3] == b"BZh":
        try:
            data = bz2.decompress(data)
        except (OSError, ValueError):
            pass
    return data.decode("utf-8", errors="replace")


def unq(v):
    return v.strip().strip('"').upper()


def handle(req, m):
    bucket, key, signed = resolve(req)
    if not key:
        return error(400, "InvalidObjectName", "The object name is empty")
    if req.method == "PUT":
        meta = {k: v for k, v in req.headers.items() if k.startswith("x-oss-meta-")}
        for k in ("cache-control", "content-disposition", "content-encoding", "expires"):
            if k in req.headers:
                meta[k.title()] = req.headers[k]
        md5 = req.headers.get("content-md5")
        if md5 and base64.b64encode(hashlib.md5(req.body).digest()).decode() != md5:
            return error(400, "InvalidDigest", "The Content-MD5 you specified was invalid", key)
        o = put_object(bucket, key, req.body, req.headers.get("content-type"), meta)
        return Response(200, b"", {"ETag": '"%s"' % o["etag"], "x-oss-hash-crc64ecma": str(o["crc64"]),
                                   "x-oss-request-id": "%024X" % int(time.time() * 1000000),
                                   "Content-MD5": base64.b64encode(hashlib.md5(req.body).digest()).decode()},
                        "application/xml")
    if req.method in ("GET", "HEAD"):
        with LOCK:
            o = objects().get(bucket, {}).get(key)
            if o is None and not signed:
                b = find_any(key)
                o = objects()[b][key] if b else None
        if o is None:
            return error(404, "NoSuchKey", "The specified key does not exist.", key)
        h = req.headers
        if "if-match" in h and unq(h["if-match"]) != o["etag"]:
            return error(412, "PreconditionFailed", "At least one of the pre-conditions you specified did not hold", key)
        if "if-none-match" in h and any(unq(v) == o["etag"] for v in h["if-none-match"].split(",")):
            return Response(304, b"", obj_headers(o))
        if "if-modified-since" in h:
            since = email.utils.parsedate_to_datetime(h["if-modified-since"]).timestamp()
            if int(o["mtime"]) <= since:
                return Response(304, b"", obj_headers(o))
        if "if-unmodified-since" in h:
            since = email.utils.parsedate_to_datetime(h["if-unmodified-since"]).timestamp()
            if int(o["mtime"]) > since:
                return error(412, "PreconditionFailed", "At least one of the pre-conditions you specified did not hold", key)
        return Response(200, o["data"], obj_headers(o), o["content_type"])
    if req.method == "DELETE":
        with LOCK:
            objects().get(bucket, {}).pop(key, None)
        return Response(204, b"", {"x-oss-request-id": "%024X" % int(time.time() * 1000000)})
    return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", key)


def router():
    r = Router("Aliyun OSS")
    r.add("/.*", handle)
    return r


# ---- admin: /__admin/oss/<bucket>/<key> (see admin.py)


def listing():
    with LOCK:
        return {b: {k: {"size": len(o["data"]), "etag": o["etag"], "content_type": o["content_type"],
                        "time": o["time"]} for k, o in objs.items()} for b, objs in objects().items()}


@seeder("oss.secrets", "more OSS access-key secrets (e.g. the parameter-table oss_accesskeysecret): [\"secret\"]")
def seed_secrets(items):
    oss_config()["secrets"].extend(str(x) for x in as_list(items))
    return len(as_list(items))


@seeder("oss.buckets", "more bucket names the signature check tries (e.g. the parameter-table bucket): [\"name\"]")
def seed_buckets(items):
    oss_config()["buckets"].extend(str(x) for x in as_list(items))
    return len(as_list(items))
