#!/usr/bin/env python3
"""Stand-in for the app's theme and music web server (the real one can't be had here).

Serves a data folder named on the command line, computing every answer from the files there:
  POST /getvideostatusfortest.php  the music list: one post per file in music/
  GET  /themes.json                the theme categories: one per folder under themes/, each theme a
                                   file there with its music (same name, audio ending) and image
                                   (same name, image ending, if present) beside it
  GET  /<path>                     the file at <path> in the data folder
URLs in the answers use the host name the request was sent to. It listens on 127.0.0.1 port 80,
since the URLs in the app carry no port; a hosts file maps the app's host names to 127.0.0.1.
Usage: python3 stubs/stand_in_server.py DATA_FOLDER [PORT]
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote, urlparse

AUDIO = (".mp3", ".m4a", ".aac", ".wav", ".ogg")
IMAGE = (".png", ".jpg", ".jpeg", ".webp")
ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")


def files(folder):
    path = os.path.join(ROOT, folder)
    return sorted(f for f in os.listdir(path) if os.path.isfile(os.path.join(path, f))) if os.path.isdir(path) else []


class Handler(BaseHTTPRequestHandler):
    def url(self, rel):
        return "http://%s/%s" % (self.headers.get("Host", "127.0.0.1"), quote(rel))

    def send(self, body, kind="application/json"):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if urlparse(self.path).path != "/getvideostatusfortest.php":
            return self.send_error(404)
        posts = [{"file_name": self.url("music/" + f), "filesize": str(os.path.getsize(os.path.join(ROOT, "music", f)))}
                 for f in files("music")]
        self.send(json.dumps({"data": {"posts": posts}}).encode())

    def do_GET(self):
        rel = unquote(urlparse(self.path).path).lstrip("/")
        if rel == "themes.json":
            return self.send(json.dumps(self.categories()).encode())
        path = os.path.abspath(os.path.join(ROOT, rel))
        if not path.startswith(ROOT + os.sep) or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            self.send(f.read(), "application/octet-stream")

    def categories(self):
        result = []
        themes_dir = os.path.join(ROOT, "themes")
        for name in sorted(os.listdir(themes_dir)) if os.path.isdir(themes_dir) else []:
            folder = "themes/" + name
            names = files(folder)
            themes = []
            for f in names:
                stem, ext = os.path.splitext(f)
                if ext.lower() in AUDIO + IMAGE:
                    continue
                music = next((m for m in names if os.path.splitext(m)[0] == stem and m.lower().endswith(AUDIO)), None)
                if music is None:
                    continue
                image = next((i for i in names if os.path.splitext(i)[0] == stem and i.lower().endswith(IMAGE)), None)
                size = os.path.getsize(os.path.join(ROOT, folder, f))
                themes.append({"filepath": self.url(folder + "/" + f), "fileSize": str(size),
                               "imagePath": self.url(folder + "/" + image) if image else "",
                               "musicPath": self.url(folder + "/" + music)})
            total = sum(os.path.getsize(os.path.join(ROOT, folder, f)) for f in names)
            result.append({"categoryName": name, "filepath": self.url(folder), "fileSize": str(total), "themeList": themes})
        return result


if __name__ == "__main__":
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 80
    print("Serving %s on 127.0.0.1:%d" % (ROOT, port), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
