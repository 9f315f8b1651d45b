"""
Stand-in for the internet time server that the login clock check asks (LoginServiceImpl.
getWebsiteDatetime, commons-net NTPUDPClient; setting ntp.host), port 123/udp: a small SNTP server
(RFC 4330) that answers every client request (mode 3) with this machine's own clock. It only reads
the clock, never sets it; so the store finds no difference and leaves the clock alone. Every request
is kept for GET /__admin/ntp.
"""

import socket
import struct
import threading
import time

from .core import LOCK, STATE, next_id, now_str

NTP_EPOCH = 2208988800          # seconds from 1900-01-01 (NTP era 0) to 1970-01-01


def requests():
    return STATE.store("ntp_requests", list)


def ntp_time(t):
    """Unix time (float seconds) as a 64-bit NTP timestamp: seconds since 1900, 32-bit fraction."""
    sec = int(t)
    return struct.pack("!II", (sec + NTP_EPOCH) & 0xFFFFFFFF, int((t - sec) * 2 ** 32) & 0xFFFFFFFF)


def answer(data, received):
    """The server reply (mode 4) to a client request, or None for anything else."""
    if len(data) < 48:
        return None
    first = data[0]
    version, mode = (first >> 3) & 0x7, first & 0x7
    if mode != 3:
        return None
    head = struct.pack("!BBBb", (version << 3) | 4, 1, data[2], -20)   # LI 0, stratum 1, client's poll, ~1 us
    # root delay and dispersion 0, reference id LOCL (this machine's clock), reference time,
    # originate = the client's transmit time, receive time, transmit time
    return (head + struct.pack("!II", 0, 0) + b"LOCL" + ntp_time(received) + data[40:48]
            + ntp_time(received) + ntp_time(time.time()))


def start_ntp(port, host="127.0.0.1"):
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind((host, port))

    def loop():
        while True:
            data, addr = sock.recvfrom(1024)
            received = time.time()
            reply = answer(data, received)
            if reply is not None:
                sock.sendto(reply, addr)
            with LOCK:
                requests().append({"seq": next_id("ntp"), "from": "%s:%d" % addr, "bytes": len(data),
                                   "answered": reply is not None, "time": now_str()})

    threading.Thread(target=loop, name="ntp-%d" % port, daemon=True).start()
    return sock
