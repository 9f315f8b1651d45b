"""
Shared machinery of the stand-in servers (not itself a stand-in for any outside server).

- HTTP/1.1 server (stdlib http.server) bound to 127.0.0.1, one per port, each with its own
  routing table; every request that reaches a stand-in is kept in STATE.requests.
- The admin paths /__admin/... served on every HTTP port: tests read what was kept, seed data,
  mark payments paid and push websocket messages. The store server never calls them.
- A minimal WebSocket server (RFC 6455 framing, text/ping/pong/close) on the same HTTP ports.
- The payment registry shared by the payment gateway stand-ins (unpaid until a test marks paid).
"""

import base64
import hashlib
import http.server
import json
import os
import re
import socketserver
import struct
import threading
import time
import traceback
import urllib.parse

LOCK = threading.RLock()


def now_ms():
    return int(time.time() * 1000)


def now_str():
    return time.strftime("%Y-%m-%d %H:%M:%S")


class Settings:
    """Values read from the store's application.properties (the same settings the program reads)."""

    def __init__(self):
        self.props = {}

    def load(self, path):
        self.props = {}
        if not path or not os.path.exists(path):
            return
        with open(path, encoding="utf-8") as f:
            for line in f:
                line = line.strip()
                if not line or line.startswith("#") or "=" not in line:
                    continue
                k, v = line.split("=", 1)
                self.props[k.strip()] = v.strip()

    def get(self, key, default=""):
        return self.props.get(key, default)


SETTINGS = Settings()


class State:
    """Everything the stand-ins keep, in memory. Each stand-in owns one dict under STATE.stores."""

    def __init__(self):
        self.requests = []
        self.seq = 0
        self.stores = {}

    def store(self, name, factory=dict):
        with LOCK:
            if name not in self.stores:
                self.stores[name] = factory()
            return self.stores[name]

    def reset(self):
        with LOCK:
            self.requests = []
            self.stores = {}


STATE = State()


def next_id(name, start=1):
    """A counter kept in the state (ids handed out by the stand-ins: order ids, deal ids...)."""
    with LOCK:
        counters = STATE.store("_counters")
        counters[name] = counters.get(name, start - 1) + 1
        return counters[name]


# ----------------------------------------------------------------------------------------------
# Requests and responses


def parse_form(text):
    out = {}
    for k, v in urllib.parse.parse_qsl(text, keep_blank_values=True):
        out[k] = v
    return out


def try_json(text):
    if text is None:
        return None
    t = text.strip()
    if not t or t[0] not in "[{":
        return None
    try:
        return json.loads(t)
    except ValueError:
        return None


def loads_loose(value):
    """JSON text inside a form field; returns the parsed value, or the text itself."""
    if isinstance(value, (dict, list)):
        return value
    parsed = try_json(value) if isinstance(value, str) else None
    return parsed if parsed is not None else value


class Request:
    def __init__(self, port, method, raw_path, headers, body):
        self.port = port
        self.method = method
        split = urllib.parse.urlsplit(raw_path)
        path = urllib.parse.unquote(split.path) or "/"
        # callers sometimes join "…/pzca/" + "/api/…": collapse repeated slashes
        self.path = re.sub("/{2,}", "/", path)
        self.query_string = split.query
        self.query = parse_form(split.query)
        self.headers = {k.lower(): v for k, v in headers.items()}
        self.body = body or b""
        charset = "utf-8"
        ctype = self.headers.get("content-type", "")
        m = re.search(r"charset=([\w-]+)", ctype, re.I)
        if m:
            charset = m.group(1)
        try:
            self.text = self.body.decode(charset, errors="replace")
        except LookupError:
            self.text = self.body.decode("utf-8", errors="replace")
        self.form = {}
        if "application/x-www-form-urlencoded" in ctype.lower() or (
                self.body and "=" in self.text and try_json(self.text) is None and "<" not in self.text[:1]):
            self.form = parse_form(self.text)
        self.json = try_json(self.text)

    def record(self):
        return {
            "port": self.port, "method": self.method, "path": self.path, "query": self.query_string,
            "headers": self.headers, "body": self.text, "form": self.form or None,
            "json": self.json, "time": now_str(),
        }


class Response:
    def __init__(self, status=200, body=b"", headers=None, content_type=None):
        self.status = status
        self.body = body if isinstance(body, bytes) else str(body).encode("utf-8")
        self.headers = dict(headers or {})
        if content_type:
            self.headers["Content-Type"] = content_type


def json_resp(obj, status=200, headers=None):
    return Response(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), headers,
                    "application/json;charset=UTF-8")


def text_resp(text, status=200, ctype="text/plain;charset=UTF-8", headers=None):
    return Response(status, text.encode("utf-8"), headers, ctype)


def not_found(req):
    return json_resp({"code": "404", "msg": "no such path on this stand-in: " + req.path}, 404)


# ----------------------------------------------------------------------------------------------
# Routing


class Router:
    """Routes of one port: (method or None, path regex, handler). The first match wins."""

    def __init__(self, name):
        self.name = name
        self.routes = []
        self.ws_paths = []     # (regex, WsEndpoint)

    def add(self, pattern, handler, methods=None):
        self.routes.append((methods, re.compile(pattern), handler))

    def websocket(self, pattern, endpoint):
        self.ws_paths.append((re.compile(pattern), endpoint))

    def find(self, req):
        for methods, rx, handler in self.routes:
            if methods and req.method not in methods:
                continue
            m = rx.fullmatch(req.path)
            if m:
                return handler, m
        return None, None

    def find_ws(self, path):
        for rx, ep in self.ws_paths:
            if rx.fullmatch(path):
                return ep
        return None


ADMIN = Router("admin")
ROUTERS = {}


def keep(req, service):
    rec = req.record()
    rec["service"] = service
    with LOCK:
        STATE.seq += 1
        rec["seq"] = STATE.seq
        STATE.requests.append(rec)
    return rec


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "stand-in/1.0"

    def log_message(self, fmt, *args):
        if os.environ.get("STUBS_VERBOSE"):
            super().log_message(fmt, *args)

    def read_body(self):
        length = self.headers.get("Content-Length")
        if length is not None:
            return self.rfile.read(int(length)) if int(length) > 0 else b""
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            chunks = []
            while True:
                line = self.rfile.readline().strip()
                size = int(line.split(b";")[0], 16) if line else 0
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    break
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
            return b"".join(chunks)
        return b""

    def handle_any(self):
        port = self.server.server_address[1]
        router = ROUTERS[port]
        if self.headers.get("Upgrade", "").lower() == "websocket":
            path = re.sub("/{2,}", "/", urllib.parse.unquote(urllib.parse.urlsplit(self.path).path) or "/")
            ep = router.find_ws(path)
            if ep is None:
                self.send_plain(404, b"no websocket endpoint here")
                return
            serve_websocket(self, port, ep)
            self.close_connection = True
            return
        body = self.read_body()
        req = Request(port, self.command, self.path, dict(self.headers.items()), body)
        try:
            if req.path.startswith("/__admin/") or req.path == "/__admin":
                handler, m = ADMIN.find(req)
                resp = handler(req, m) if handler else not_found(req)
            else:
                handler, m = router.find(req)
                if handler is None:
                    keep(req, router.name + " (no route)")
                    resp = not_found(req)
                else:
                    keep(req, router.name)
                    resp = handler(req, m)
        except Exception as e:  # a stand-in fault answers 500 with the reason
            traceback.print_exc()
            resp = json_resp({"code": "500", "msg": "stand-in error: %s" % e}, 500)
        self.send(resp)

    def send_plain(self, status, body):
        self.send(Response(status, body, content_type="text/plain;charset=UTF-8"))

    def send(self, resp):
        self.send_response(resp.status)
        headers = dict(resp.headers)
        headers.setdefault("Content-Type", "application/octet-stream")
        for k, v in headers.items():
            self.send_header(k, str(v))
        body = resp.body if self.command != "HEAD" else b""
        length = headers.get("Content-Length", len(resp.body))
        if "Content-Length" not in headers:
            self.send_header("Content-Length", str(length))
        self.end_headers()
        if body and resp.status not in (204, 304):
            self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = do_PATCH = do_OPTIONS = handle_any


class Server(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 64


def start_http(port, router, host="127.0.0.1"):
    ROUTERS[port] = router
    srv = Server((host, port), Handler)
    threading.Thread(target=srv.serve_forever, name="http-%d" % port, daemon=True).start()
    return srv


# ----------------------------------------------------------------------------------------------
# WebSocket (server side, RFC 6455)

WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
WS_CLIENTS = []          # connected clients
WS_MESSAGES = []         # every message received or pushed


class WsEndpoint:
    """A websocket endpoint: name, an optional hook on_text(client, text) that may answer, and an
    optional heartbeat (seconds, text) the server sends to each client, as the real server does."""

    def __init__(self, name, on_text=None, heartbeat=None):
        self.name = name
        self.on_text = on_text
        self.heartbeat = heartbeat


class WsClient:
    def __init__(self, sock, port, path, query, endpoint):
        self.sock = sock
        self.port = port
        self.path = path
        self.query = query
        self.endpoint = endpoint
        self.id = next_id("ws-client")
        self.lock = threading.Lock()
        self.connected_at = now_str()
        self.open = True

    def info(self):
        return {"id": self.id, "port": self.port, "path": self.path, "query": self.query,
                "endpoint": self.endpoint.name, "connected_at": self.connected_at}

    def send_frame(self, opcode, payload):
        header = bytearray([0x80 | opcode])
        n = len(payload)
        if n < 126:
            header.append(n)
        elif n < 65536:
            header.append(126)
            header += struct.pack(">H", n)
        else:
            header.append(127)
            header += struct.pack(">Q", n)
        with self.lock:
            self.sock.sendall(bytes(header) + payload)

    def send_text(self, text, pushed_by="stand-in"):
        self.send_frame(0x1, text.encode("utf-8"))
        with LOCK:
            WS_MESSAGES.append({"seq": next_id("ws-msg"), "direction": "to-client", "client": self.id,
                                "port": self.port, "path": self.path, "text": text, "by": pushed_by,
                                "time": now_str()})


def recv_exact(f, n):
    data = f.read(n)
    if data is None or len(data) < n:
        raise EOFError()
    return data


def serve_websocket(handler, port, endpoint):
    key = handler.headers.get("Sec-WebSocket-Key")
    if not key:
        handler.send_plain(400, b"missing Sec-WebSocket-Key")
        return
    accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
    split = urllib.parse.urlsplit(handler.path)
    lines = ["HTTP/1.1 101 Switching Protocols", "Upgrade: websocket", "Connection: Upgrade",
             "Sec-WebSocket-Accept: " + accept]
    handler.wfile.write(("\r\n".join(lines) + "\r\n\r\n").encode())
    handler.wfile.flush()
    client = WsClient(handler.connection, port, split.path, split.query, endpoint)
    with LOCK:
        WS_CLIENTS.append(client)
    if endpoint.heartbeat:
        threading.Thread(target=heartbeat, args=(client,), daemon=True).start()
    f = handler.rfile
    fragments = []
    try:
        while True:
            b1, b2 = recv_exact(f, 2)
            fin, opcode = b1 & 0x80, b1 & 0x0F
            masked, n = b2 & 0x80, b2 & 0x7F
            if n == 126:
                n = struct.unpack(">H", recv_exact(f, 2))[0]
            elif n == 127:
                n = struct.unpack(">Q", recv_exact(f, 8))[0]
            mask = recv_exact(f, 4) if masked else None
            payload = recv_exact(f, n) if n else b""
            if mask:
                payload = bytes(c ^ mask[i % 4] for i, c in enumerate(payload))
            if opcode == 0x8:                      # close: answer with the same code
                try:
                    client.send_frame(0x8, payload[:2])
                except OSError:
                    pass
                break
            if opcode == 0x9:                      # ping
                client.send_frame(0xA, payload)
                continue
            if opcode == 0xA:                      # pong
                continue
            if opcode in (0x1, 0x2):
                fragments = [payload]
            elif opcode == 0x0:
                fragments.append(payload)
            if not fin:
                continue
            data = b"".join(fragments)
            fragments = []
            text = data.decode("utf-8", errors="replace")
            with LOCK:
                WS_MESSAGES.append({"seq": next_id("ws-msg"), "direction": "from-client", "client": client.id,
                                    "port": port, "path": client.path, "query": client.query,
                                    "text": text, "time": now_str()})
            if endpoint.on_text:
                try:
                    endpoint.on_text(client, text)
                except Exception:
                    traceback.print_exc()
    except (EOFError, OSError, ValueError):
        pass
    finally:
        client.open = False
        with LOCK:
            if client in WS_CLIENTS:
                WS_CLIENTS.remove(client)


def heartbeat(client):
    interval, text = client.endpoint.heartbeat
    while client.open:
        time.sleep(interval)
        if not client.open:
            return
        try:
            client.send_text(text, pushed_by="heartbeat")
        except OSError:
            return


def ws_push(port=None, path=None, query=None, message="", client_id=None):
    with LOCK:
        targets = [c for c in WS_CLIENTS
                   if (port is None or c.port == int(port))
                   and (path is None or path in c.path)
                   and (query is None or query in c.query)
                   and (client_id is None or c.id == int(client_id))]
    sent = []
    for c in targets:
        try:
            c.send_text(message, pushed_by="admin")
            sent.append(c.id)
        except OSError:
            pass
    return sent


# ----------------------------------------------------------------------------------------------
# Payment registry (scan-pay, PayCenter, MobilePay incl. Aomi, Meituan AllinPay, mini-program)
#
# A payment order is kept when a gateway stand-in receives it, always "unpaid". Only a test can
# make it "paid" (POST /__admin/paid); the stand-ins then answer queries and refunds from it.


def payments():
    return STATE.store("payments")


def payment_register(service, ids, amount_fen=None, request=None, extra=None):
    """Keep (or update) a payment order under every id given; returns the record."""
    ids = [str(i) for i in ids if i not in (None, "")]
    with LOCK:
        pays = payments()
        rec = None
        for i in ids:
            if i in pays:
                rec = pays[i]
                break
        if rec is None:
            rec = {"service": service, "ids": [], "status": "unpaid", "amount_fen": amount_fen,
                   "created": now_str(), "requests": [], "refunds": [],
                   "trade_no": "%s%013d%04d" % ("T", now_ms(), next_id("trade"))}
        for i in ids:
            if i not in rec["ids"]:
                rec["ids"].append(i)
            pays[i] = rec
        if amount_fen is not None and rec.get("amount_fen") is None:
            rec["amount_fen"] = amount_fen
        if request is not None:
            rec["requests"].append(request)
        if extra:
            rec.update(extra)
        return rec


def payment_find(*ids):
    with LOCK:
        pays = payments()
        for i in ids:
            if i not in (None, "") and str(i) in pays:
                return pays[str(i)]
    return None


def payment_unique():
    with LOCK:
        seen, out = set(), []
        for rec in payments().values():
            if id(rec) not in seen:
                seen.add(id(rec))
                out.append(rec)
        return out


def to_fen(value):
    try:
        return int(round(float(value) * 100))
    except (TypeError, ValueError):
        return None


def int_or(value, default=None):
    try:
        return int(float(value))
    except (TypeError, ValueError):
        return default


# ----------------------------------------------------------------------------------------------
# Files served as they were kept (a test puts them: upgrade package, images, Aomi statements)


def files():
    return STATE.store("files")


def file_put(port, path, data, ctype="application/octet-stream"):
    with LOCK:
        files()["%s%s" % (port, path)] = {"data": data, "type": ctype, "time": now_str()}


def file_get(port, path):
    with LOCK:
        return files().get("%s%s" % (port, path))


def serve_file(req, m=None):
    f = file_get(req.port, req.path)
    if f is None:
        return not_found(req)
    data = f["data"]
    rng = req.headers.get("range", "")
    mm = re.match(r"bytes=(\d*)-(\d*)", rng)
    if mm and (mm.group(1) or mm.group(2)):
        start = int(mm.group(1)) if mm.group(1) else max(0, len(data) - int(mm.group(2)))
        end = int(mm.group(2)) if (mm.group(1) and mm.group(2)) else len(data) - 1
        if start >= len(data):
            return Response(416, b"", {"Content-Range": "bytes */%d" % len(data)})
        part = data[start:end + 1]
        return Response(206, part, {"Content-Range": "bytes %d-%d/%d" % (start, start + len(part) - 1, len(data)),
                                    "Accept-Ranges": "bytes"}, f["type"])
    return Response(200, data, {"Accept-Ranges": "bytes"}, f["type"])


# ----------------------------------------------------------------------------------------------
# Seeds: what a test hands to a stand-in before the store asks for it (members, orders, ...)

SEEDERS = {}


def seeder(name, help_text):
    def wrap(fn):
        SEEDERS[name] = (fn, help_text)
        return fn
    return wrap


def as_list(obj):
    if obj is None:
        return []
    return obj if isinstance(obj, list) else [obj]
