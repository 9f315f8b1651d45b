"""
Stand-ins for the mail server and the FTP servers:

- SMTP, port 2525 (mail.smtp.host/port; common/Email, the daily summary mail): a small SMTP
  receiver (EHLO/HELO, optional AUTH PLAIN/LOGIN, MAIL, RCPT, DATA, RSET, NOOP, QUIT) that keeps
  every mail (envelope, raw text, decoded subject and body). Python's stdlib has had no smtpd since
  3.12, hence this one.
- FTP, port 2121 (property.pro.* / property rows: FtpUtil.uploadFiles; the log upload of
  UpgradeApiServiceImpl once its host is a setting): a small FTP server (USER/PASS with any
  account, PWD, CWD, CDUP, MKD, RMD, TYPE, MODE, STRU, PASV, EPSV, PORT, STOR, APPE, RETR, LIST,
  NLST, SIZE, MDTM, DELE, RNFR/RNTO, SYST, FEAT, OPTS, NOOP, QUIT). Uploaded files are kept on disk
  under <data dir>/ftp; /custom-log (the log upload folder) exists from the start. The control
  channel is read as UTF-8, or GBK when that is what the client sends (commons-net is set to GBK).
"""

import base64
import email
import email.policy
import os
import shutil
import socket
import socketserver
import threading
import time

from .core import LOCK, STATE, next_id, now_str


# ============================================================================================
# SMTP


def mails():
    return STATE.store("mails", list)


class SmtpHandler(socketserver.StreamRequestHandler):
    def send(self, line):
        self.wfile.write((line + "\r\n").encode("utf-8"))

    def handle(self):
        self.send("220 127.0.0.1 ESMTP stand-in ready")
        sender, rcpts, user, helo = None, [], None, None
        while True:
            raw = self.rfile.readline(65536)
            if not raw:
                return
            line = raw.decode("utf-8", errors="replace").rstrip("\r\n")
            cmd, _, arg = line.partition(" ")
            cmd = cmd.upper()
            if cmd == "EHLO":
                helo = arg
                self.wfile.write(b"250-127.0.0.1\r\n250-8BITMIME\r\n250-SMTPUTF8\r\n250-SIZE 52428800\r\n"
                                 b"250-AUTH PLAIN LOGIN\r\n250 HELP\r\n")
            elif cmd == "HELO":
                helo = arg
                self.send("250 127.0.0.1")
            elif cmd == "AUTH":
                mech, _, initial = arg.partition(" ")
                if mech.upper() == "PLAIN":
                    if not initial:
                        self.send("334 ")
                        initial = self.rfile.readline().decode().strip()
                    parts = base64.b64decode(initial).split(b"\0")
                    user = parts[1].decode("utf-8", errors="replace") if len(parts) > 1 else ""
                elif mech.upper() == "LOGIN":
                    self.send("334 VXNlcm5hbWU6")
                    user = base64.b64decode(self.rfile.readline().strip()).decode("utf-8", errors="replace")
                    self.send("334 UGFzc3dvcmQ6")
                    self.rfile.readline()
                else:
                    self.send("504 Unrecognized authentication type")
                    continue
                self.send("235 Authentication successful")
            elif cmd == "MAIL":
                sender = arg.split(":", 1)[1].strip() if ":" in arg else arg
                sender = sender.split(" ")[0].strip("<>")
                rcpts = []
                self.send("250 OK")
            elif cmd == "RCPT":
                if sender is None:
                    self.send("503 Need MAIL command")
                    continue
                rcpts.append((arg.split(":", 1)[1] if ":" in arg else arg).strip().split(" ")[0].strip("<>"))
                self.send("250 OK")
            elif cmd == "DATA":
                if not rcpts:
                    self.send("503 Need RCPT command")
                    continue
                self.send("354 End data with <CR><LF>.<CR><LF>")
                lines = []
                while True:
                    d = self.rfile.readline()
                    if not d or d in (b".\r\n", b".\n"):
                        break
                    if d.startswith(b".."):
                        d = d[1:]
                    lines.append(d)
                data = b"".join(lines)
                self.keep(helo, user, sender, rcpts, data)
                self.send("250 OK: queued")
                sender, rcpts = None, []
            elif cmd == "RSET":
                sender, rcpts = None, []
                self.send("250 OK")
            elif cmd == "NOOP":
                self.send("250 OK")
            elif cmd == "VRFY":
                self.send("252 Cannot VRFY user")
            elif cmd == "QUIT":
                self.send("221 Bye")
                return
            else:
                self.send("502 Command not implemented")

    @staticmethod
    def keep(helo, user, sender, rcpts, data):
        msg = email.message_from_bytes(data, policy=email.policy.default)
        body = msg.get_body(preferencelist=("html", "plain"))
        text = body.get_content() if body is not None else ""
        with LOCK:
            mails().append({"id": next_id("mail"), "helo": helo, "auth_user": user, "from": sender, "to": rcpts,
                            "subject": str(msg.get("subject", "")), "content_type": msg.get_content_type(),
                            "body": text, "raw": data.decode("utf-8", errors="replace"), "time": now_str()})


# ============================================================================================
# FTP

FTP_ROOT = {"path": None}


def ftp_root():
    return FTP_ROOT["path"]


def ftp_reset():
    root = ftp_root()
    if root and os.path.isdir(root):
        shutil.rmtree(root)
    os.makedirs(os.path.join(root, "custom-log"), exist_ok=True)


class FtpHandler(socketserver.StreamRequestHandler):
    def setup(self):
        super().setup()
        self.cwd = "/"
        self.enc = "utf-8"
        self.user = None
        self.logged_in = False
        self.pasv = None
        self.port_addr = None
        self.rnfr = None

    def reply(self, line):
        self.wfile.write((line + "\r\n").encode(self.enc, errors="replace"))
        self.wfile.flush()

    def real(self, path):
        virt = os.path.normpath(os.path.join(self.cwd, path or "")).replace("\\", "/")
        if not virt.startswith("/"):
            virt = "/" + virt
        return virt, os.path.join(ftp_root(), virt.lstrip("/"))

    def data_conn(self):
        """The data connection (after PASV/EPSV/PORT); raises OSError when none was set up."""
        if self.pasv is not None:
            self.pasv.settimeout(30)
            conn, _ = self.pasv.accept()
            self.pasv.close()
            self.pasv = None
            return conn
        if self.port_addr is not None:
            conn = socket.create_connection(self.port_addr, timeout=30)
            self.port_addr = None
            return conn
        raise OSError("use PASV or PORT first")

    def handle(self):
        self.reply("220 stand-in FTP server ready")
        while True:
            raw = self.rfile.readline(65536)
            if not raw:
                return
            try:
                line = raw.decode("utf-8")
            except UnicodeDecodeError:
                self.enc = "gbk"
                line = raw.decode("gbk", errors="replace")
            line = line.rstrip("\r\n")
            cmd, _, arg = line.partition(" ")
            cmd = cmd.upper()
            try:
                if self.dispatch(cmd, arg) is False:
                    return
            except OSError as e:
                self.reply("451 Local error: %s" % e)

    def dispatch(self, cmd, arg):
        if cmd == "USER":
            self.user = arg
            self.reply("331 Password required for %s" % arg)
            return
        if cmd == "PASS":
            self.logged_in = True
            self.reply("230 User %s logged in" % self.user)
            return
        if cmd == "QUIT":
            self.reply("221 Goodbye")
            return False
        if cmd in ("SYST",):
            self.reply("215 UNIX Type: L8")
            return
        if cmd == "FEAT":
            self.wfile.write(b"211-Features:\r\n PASV\r\n EPSV\r\n SIZE\r\n MDTM\r\n UTF8\r\n211 End\r\n")
            return
        if cmd in ("OPTS", "NOOP", "ALLO"):
            self.reply("200 OK")
            return
        if not self.logged_in:
            self.reply("530 Please login with USER and PASS")
            return
        if cmd in ("PWD", "XPWD"):
            self.reply('257 "%s" is the current directory' % self.cwd)
        elif cmd in ("CWD", "XCWD", "CDUP", "XCUP"):
            virt, real = self.real(".." if cmd in ("CDUP", "XCUP") else arg)
            if os.path.isdir(real):
                self.cwd = virt
                self.reply('250 Directory changed to "%s"' % virt)
            else:
                self.reply("550 %s: No such directory" % arg)
        elif cmd in ("MKD", "XMKD"):
            virt, real = self.real(arg)
            if os.path.exists(real):
                self.reply("550 %s: File exists" % arg)
            else:
                os.makedirs(real)
                self.reply('257 "%s" directory created' % virt)
        elif cmd in ("RMD", "XRMD"):
            virt, real = self.real(arg)
            if os.path.isdir(real) and not os.listdir(real):
                os.rmdir(real)
                self.reply("250 Directory removed")
            else:
                self.reply("550 Cannot remove %s" % arg)
        elif cmd == "TYPE":
            self.reply("200 Type set to %s" % arg)
        elif cmd in ("MODE", "STRU"):
            self.reply("200 OK" if arg.upper() in ("S", "F") else "504 Not supported")
        elif cmd == "PASV":
            self.pasv = socket.socket()
            self.pasv.bind(("127.0.0.1", 0))
            self.pasv.listen(1)
            p = self.pasv.getsockname()[1]
            self.reply("227 Entering Passive Mode (127,0,0,1,%d,%d)" % (p >> 8, p & 255))
        elif cmd == "EPSV":
            self.pasv = socket.socket()
            self.pasv.bind(("127.0.0.1", 0))
            self.pasv.listen(1)
            self.reply("229 Entering Extended Passive Mode (|||%d|)" % self.pasv.getsockname()[1])
        elif cmd == "PORT":
            n = [int(x) for x in arg.split(",")]
            self.port_addr = (".".join(map(str, n[:4])), n[4] * 256 + n[5])
            self.reply("200 PORT command successful")
        elif cmd in ("STOR", "APPE"):
            virt, real = self.real(arg)
            if not os.path.isdir(os.path.dirname(real)):
                self.reply("553 %s: No such directory" % os.path.dirname(virt))
                return
            self.reply("150 Opening data connection for %s" % virt)
            conn = self.data_conn()
            size = 0
            with open(real, "ab" if cmd == "APPE" else "wb") as f:
                while True:
                    chunk = conn.recv(65536)
                    if not chunk:
                        break
                    f.write(chunk)
                    size += len(chunk)
            conn.close()
            with LOCK:
                STATE.store("ftp_uploads", list).append({"user": self.user, "path": virt, "size": size,
                                                         "time": now_str()})
            self.reply("226 Transfer complete")
        elif cmd == "RETR":
            virt, real = self.real(arg)
            if not os.path.isfile(real):
                self.reply("550 %s: No such file" % arg)
                return
            self.reply("150 Opening data connection for %s" % virt)
            conn = self.data_conn()
            with open(real, "rb") as f:
                conn.sendall(f.read())
            conn.close()
            self.reply("226 Transfer complete")
        elif cmd in ("LIST", "NLST"):
            args = [a for a in arg.split() if not a.startswith("-")]
            virt, real = self.real(args[0] if args else "")
            names = sorted(os.listdir(real)) if os.path.isdir(real) else ([os.path.basename(real)] if os.path.exists(real) else [])
            self.reply("150 Here comes the listing")
            conn = self.data_conn()
            lines = []
            for n in names:
                p = os.path.join(real, n) if os.path.isdir(real) else real
                if cmd == "NLST":
                    lines.append(n)
                else:
                    st = os.stat(p)
                    lines.append("%s 1 ftp ftp %12d %s %s" % ("drwxr-xr-x" if os.path.isdir(p) else "-rw-r--r--",
                                                              st.st_size, time.strftime("%b %d %H:%M", time.localtime(st.st_mtime)), n))
            conn.sendall(("".join(l + "\r\n" for l in lines)).encode(self.enc, errors="replace"))
            conn.close()
            self.reply("226 Directory send OK")
        elif cmd == "SIZE":
            virt, real = self.real(arg)
            self.reply("213 %d" % os.path.getsize(real) if os.path.isfile(real) else "550 No such file")
        elif cmd == "MDTM":
            virt, real = self.real(arg)
            self.reply("213 %s" % time.strftime("%Y%m%d%H%M%S", time.gmtime(os.path.getmtime(real)))
                       if os.path.isfile(real) else "550 No such file")
        elif cmd == "DELE":
            virt, real = self.real(arg)
            if os.path.isfile(real):
                os.remove(real)
                self.reply("250 File deleted")
            else:
                self.reply("550 No such file")
        elif cmd == "RNFR":
            self.rnfr = self.real(arg)[1]
            self.reply("350 Ready for RNTO" if os.path.exists(self.rnfr) else "550 No such file")
        elif cmd == "RNTO":
            if self.rnfr and os.path.exists(self.rnfr):
                os.rename(self.rnfr, self.real(arg)[1])
                self.reply("250 Rename successful")
            else:
                self.reply("503 RNFR first")
            self.rnfr = None
        else:
            self.reply("502 Command not implemented")


def ftp_listing():
    out = []
    root = ftp_root()
    for d, _, names in os.walk(root):
        for n in names:
            p = os.path.join(d, n)
            out.append({"path": "/" + os.path.relpath(p, root).replace(os.sep, "/"), "size": os.path.getsize(p)})
    return out


class TcpServer(socketserver.ThreadingMixIn, socketserver.TCPServer):
    daemon_threads = True
    allow_reuse_address = True


def start_smtp(port, host="127.0.0.1"):
    srv = TcpServer((host, port), SmtpHandler)
    threading.Thread(target=srv.serve_forever, name="smtp", daemon=True).start()
    return srv


def start_ftp(port, root, host="127.0.0.1"):
    FTP_ROOT["path"] = root
    ftp_reset()
    srv = TcpServer((host, port), FtpHandler)
    threading.Thread(target=srv.serve_forever, name="ftp", daemon=True).start()
    return srv
