#!/usr/bin/env python3
"""Stand-in for the app's web backend, for runs and tests on this machine.

python3 stubs/backend/server.py [port] [data file]
Every answer is computed from the data file, read anew on each request; relative image and
attachment names become urls under this server. Registered ids are appended to registrations.txt
beside the data file.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8088
DATA = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(HERE, "data.json")
REGISTRATIONS = os.path.join(os.path.dirname(DATA), "registrations.txt")
DETAIL = ("immagine", "Titolo", "Contenuto", "LinkAllegato", "VideoAllegato", "ImmagineAllegato")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.startswith("/images/"):
            path = os.path.join(HERE, "images", os.path.basename(url.path))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.answer(200, f.read(), "image/png")
            return self.answer(404, b"not found", "text/plain")
        with open(DATA, encoding="utf-8") as f:
            data = json.load(f)
        page = url.path.lstrip("/")
        if page == "homeAndroid.php":
            home = dict(data["home"], LogoImg=self.link(data["home"]["LogoImg"]),
                        Foto=[self.link(foto) for foto in data["home"]["Foto"]],
                        Schede=[{k: s[k] for k in ("Titolo", "Colore", "Id")} for s in data["schede"]])
            return self.json(home)
        if page in ("schede.php", "news.php") and "id" in query:
            items = [i for i in data[page[:-4]] if i["Id"] == query["id"]]
            if not items:
                return self.answer(404, b"not found", "text/plain")
            return self.json({k: self.link(items[0][k]) if k not in ("Titolo", "Contenuto") else items[0][k]
                              for k in DETAIL if k in items[0]})
        if page == "news.php":
            return self.json([dict({k: n[k] for k in ("Id", "Titolo", "Descrizione", "Speciale")},
                                   Immagine=self.link(n["immagine"])) for n in data["news"]])
        if page == "gallery.php":
            return self.json([self.link(g) for g in data["gallery"]])
        if page in ("menu.php", "info.php"):
            return self.answer(200, data[page[:-4]].encode(), "text/html; charset=utf-8")
        if page == "registra.php" and query.get("regId"):
            with open(REGISTRATIONS, "a", encoding="utf-8") as f:
                f.write(query["regId"] + "\n")
            return self.answer(200, b"registrato", "text/plain")
        self.answer(404, b"not found", "text/plain")

    def link(self, name):
        if not name or name.startswith("http"):
            return name
        return "http://%s/%s" % (self.headers.get("Host", "localhost:%d" % PORT), name)

    def json(self, value):
        self.answer(200, json.dumps(value).encode(), "application/json")

    def answer(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print("stub backend on http://localhost:%d/ with %s" % (PORT, DATA), flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
