#!/usr/bin/env python3
"""
Starts every stand-in for the outside servers of the store server, on 127.0.0.1, in one process
(python3 stdlib only):

    python3 stubs/servers.py [--host 127.0.0.1] [--data-dir DIR] [--props FILE] [--only PORT,...]

Port -> stand-in (the ports named by 001_norsavan/src/main/resources/application.properties and the
addresses tests put in database rows):
  18080 head-office web /pzca/ (+ direct-mode WeChat ordering and its websocket)
  18081 head-office gateway /pzca/ (pzgateway.do, eco.do, logistics, handshake websocket,
        upgrade files) and the mobile-payment gateway /mobilepay/
  18082 order platform / order centre and the scan-pay platform (+ websocket)
  18083 store API (norsavan.do, compare.do)
  18084 WeChat ordering (/wxdc/, /wxdcsmall/, /norsavan-web/wx/wxBillApi.do)
  18085 OMP cloud (shop_search) and the ECO store-check API (/eco/*)
  18086 mini-program later-pay websocket      18087 official-account ordering websocket
  18088 Aomi local server                      18089 alert robot
  18090 Aliyun OSS                             18091 member CRM (and TikTok vouchers)
  18092 CXJ KDS/PMS box                        18093 cloud KDS
  18094 Feie cloud printer                     18095 payment centre
  18096 Meituan group-buy                      18097 e-invoice platform
  18098 supply chain                           18099 mall property upload (HTTP/SOAP)
  18100 Meituan AllinPay QR pay                18101 ops monitor
  18102 Tomcat manager + shop gateways         18103 PMS print bridge
  2525  SMTP                                   2121  FTP
  13060/udp the POS clients' notice listener   123/udp time server (SNTP) at the ntp.host setting
Tests use the /__admin/ paths on any HTTP port (see stubs/standins/admin.py).
The Aliyun ONS message queue has no stand-in here: runs keep mq.isopen=0 and tests hand takeaway
messages to RabbitMQServiceImpl.consumerOrder directly.
"""

import argparse
import os
import signal
import sys
import tempfile
import threading

sys.dont_write_bytecode = True
HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

from standins import admin, core, crm, hq, invoice, kds, mailftp, misc, ntp, orders, oss, pay, tuangou, udp  # noqa: E402
from standins.core import Router  # noqa: E402

DEFAULT_PROPS = os.path.join(HERE, "..", "001_norsavan", "src", "main", "resources", "application.properties")


def build():
    """port -> Router"""
    r = {}

    def new(port, name):
        r[port] = Router(name)
        return r[port]

    web = new(18080, "head-office web")
    orders.add_web_direct(web)
    hq.add_web(web)                      # last: its catch-all serves files
    gw = new(18081, "head-office gateway")
    pay.add_mobilepay(gw)
    hq.add_gateway(gw)                   # last: its catch-all serves files
    orders.add_order_platform(new(18082, "order platform"))
    hq.add_store_api(new(18083, "store API"))
    orders.add_wxdc(new(18084, "WeChat ordering"))
    hq.add_omp(new(18085, "OMP cloud / ECO"))
    new(18086, "later-pay websocket").websocket("/.*", orders.LATER_PAY_WS)
    new(18087, "after-WX websocket").websocket("/.*", orders.AFTER_WX_WS)
    pay.add_aomi(new(18088, "Aomi server"))
    misc.add_robot(new(18089, "alert robot"))
    r[18090] = oss.router()
    r[18091] = crm.router()
    kds.add_cxj(new(18092, "CXJ KDS box"))
    kds.add_cloud_kds(new(18093, "cloud KDS"))
    kds.add_feie(new(18094, "Feie printer"))
    pay.add_paycenter(new(18095, "payment centre"))
    tuangou.add_meituan(new(18096, "Meituan group-buy"))
    invoice.add_invoice(new(18097, "e-invoice"))
    misc.add_supply(new(18098, "supply chain"))
    misc.add_property(new(18099, "mall property"))
    pay.add_allinpay(new(18100, "Meituan AllinPay"))
    misc.add_monitor(new(18101, "ops monitor"))
    misc.add_tomcat(new(18102, "Tomcat manager / shop gateways"))
    kds.add_pms(new(18103, "PMS print bridge"))
    return r


def main():
    ap = argparse.ArgumentParser(description="stand-ins for the store server's outside servers")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--data-dir", default=None, help="where FTP uploads go (default: a new temp dir)")
    ap.add_argument("--props", default=DEFAULT_PROPS, help="the store's application.properties")
    ap.add_argument("--only", default="", help="comma-separated ports to start (default: all)")
    args = ap.parse_args()

    core.SETTINGS.load(os.path.abspath(args.props))
    admin.install()
    data_dir = args.data_dir or tempfile.mkdtemp(prefix="stubs-")
    os.makedirs(data_dir, exist_ok=True)
    only = {int(p) for p in args.only.split(",") if p.strip()}

    starts = [(port, lambda p=port, r=router: core.start_http(p, r, args.host)) for port, router in sorted(build().items())]
    starts += [(2525, lambda: mailftp.start_smtp(2525, args.host)),
               (2121, lambda: mailftp.start_ftp(2121, os.path.join(data_dir, "ftp"), args.host)),
               (13060, lambda: udp.start_udp(13060, args.host)),
               (123, lambda: ntp.start_ntp(123, core.SETTINGS.get("ntp.host") or args.host))]
    for port, start in starts:
        if not only or port in only:
            try:
                start()
            except OSError as e:
                print("stand-ins: cannot listen on %s:%d: %s" % (args.host, port, e), file=sys.stderr, flush=True)
                sys.exit(1)
    print("stand-ins listening on %s (data dir %s)" % (args.host, data_dir), flush=True)

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *a: stop.set())
    signal.signal(signal.SIGINT, lambda *a: stop.set())
    stop.wait()


if __name__ == "__main__":
    main()
