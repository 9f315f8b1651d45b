"""
Stand-in for the POS clients that listen for the store server's UDP notices (UDPDatagramSocket,
settings udp.notice.host / udp.notice.port), port 13060/udp: keeps every datagram (UTF-8 text such
as "login;<epno>;<device>", "checkout-ok", "wxcheck;...") for GET /__admin/udp.
"""

import socket
import threading

from .core import LOCK, STATE, next_id, now_str


def notices():
    return STATE.store("udp_notices", list)


def start_udp(port, host="127.0.0.1"):
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    sock.bind((host, port))

    def loop():
        while True:
            data, addr = sock.recvfrom(65535)
            with LOCK:
                notices().append({"seq": next_id("udp"), "from": "%s:%d" % addr,
                                  "text": data.decode("utf-8", errors="replace"), "time": now_str()})

    threading.Thread(target=loop, name="udp-%d" % port, daemon=True).start()
    return sock
