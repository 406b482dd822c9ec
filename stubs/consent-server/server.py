#!/usr/bin/env python3
"""Stand-in for the consent backend, for tests and the example app.

Serves a branding config by settings id (settings/<id>.json), a small vendor list (gvl.json) and
a device-storage disclosure (disclosure.json), and keeps every posted consent or analytics event;
GET /v1/received shows what it has been sent. "{base}" in a data file becomes this server's own
address. Usage: server.py PORT
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
received = []


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, text):
        data = text.encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def serve_file(self, name):
        path = os.path.join(HERE, name)
        if not os.path.isfile(path):
            return self.reply(404, "{}")
        with open(path) as f:
            self.reply(200, f.read().replace("{base}", "http://" + self.headers.get("Host", "")))

    def do_GET(self):
        settings = re.fullmatch(r"/v1/settings/([A-Za-z0-9_-]+)", self.path)
        if settings:
            self.serve_file(os.path.join("settings", settings.group(1) + ".json"))
        elif self.path == "/v1/gvl":
            self.serve_file("gvl.json")
        elif self.path == "/v1/disclosure":
            self.serve_file("disclosure.json")
        elif self.path == "/v1/received":
            self.reply(200, json.dumps(received))
        else:
            self.reply(404, "{}")

    def do_POST(self):
        if self.path not in ("/v1/consent/events", "/v1/analytics/events"):
            return self.reply(404, "{}")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            received.append({"path": self.path, "body": json.loads(body or b"{}")})
        except ValueError:
            return self.reply(400, "{}")
        self.reply(200, '{"ok":true}')

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("consent stub listening on port %d" % server.server_address[1], flush=True)
    server.serve_forever()
