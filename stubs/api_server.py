#!/usr/bin/env python3
# Stand-in for the video portal API (hosts pubapi-service.example and
# services.videoportal.example), for local testing of the app without the real service.
#
# Run:   python3 stubs/api_server.py [--port N] [--data FILE]
#        (port 0 = pick a free port; default data file: api_data.json next to this script)
# It prints one line "PORT <n>" to stdout, then serves until killed; requests are logged to stderr.
# Point the JVM at it as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<n>.
# Requests may carry an absolute URI ("http://host/pubapi/...") or a plain path; both hosts
# serve the same API. Data is loaded once at start; views, votes and impressions are kept in
# memory only and show up in later answers.
import argparse
import json
import os
import re
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def make_png(width, height, rgb):
    """A solid-colour RGB PNG, built by hand."""
    def chunk(kind, body):
        crc = struct.pack(">I", zlib.crc32(kind + body))
        return struct.pack(">I", len(body)) + kind + body + crc
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


class BadRequest(Exception):
    pass


class NotFound(Exception):
    pass


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
        self.channels = data["channels"]
        self.videos = data["videos"]
        self.by_id = {v["id"]: v for v in self.videos}
        self.playlists = {str(k): v for k, v in data.get("playlists", {}).items()}
        self.ads = data.get("ads", [])
        self.lock = threading.Lock()

    def video(self, vid):
        if vid not in self.by_id:
            raise NotFound("no video with id %d" % vid)
        return self.by_id[vid]

    def most_viewed(self, videos):
        return sorted(videos, key=lambda v: (-v["views"], v["id"]))


def int_param(q, name, default=None):
    raw = q.get(name, [""])[0].strip()
    if raw == "":
        if default is None:
            raise BadRequest("missing parameter " + name)
        return default
    try:
        return int(raw)
    except ValueError:
        raise BadRequest("parameter %s is not an integer: %r" % (name, raw))


def id_list(q, name):
    raw = q.get(name, [""])[0]
    try:
        return [int(x) for x in raw.split(",") if x.strip()]
    except ValueError:
        raise BadRequest("parameter %s must be a comma list of integers" % name)


def page(q, items):
    size, start = int_param(q, "pageSize", 10), int_param(q, "pageStart", 0)
    if size < 0 or start < 0:
        raise BadRequest("pageSize and pageStart must not be negative")
    return items[start * size:(start + 1) * size]


def channel_videos(store, q):
    cid = int_param(q, "channelId")
    if cid == 1:  # the "all videos" channel
        return store.most_viewed(store.videos)
    keyed = [(vc["sortKey"], v["id"], v) for v in store.videos
             for vc in v["videoChannels"] if vc["channelId"] == cid]
    return [v for _, _, v in sorted(keyed, key=lambda t: t[:2])]


def filtered_videos(store, q):
    platforms, genres = set(id_list(q, "platforms")), set(id_list(q, "genres"))
    fanset, max_runtime = int_param(q, "fansetId", 0), int_param(q, "maxRuntime", 0)
    return store.most_viewed(
        v for v in store.videos
        if (not platforms or platforms & set(v.get("platforms", [])))
        and (not genres or genres & set(v.get("genres", [])))
        and (not fanset or fanset in v.get("fansets", []))
        and (not max_runtime or v["runtime"] <= max_runtime))


def route(store, path, q):
    """Returns (status, body); body is a dict (JSON) or bytes (PNG)."""
    if path.startswith("/images/"):
        # each file name gets its own colour, the same in every size
        h = zlib.crc32(path.rsplit("/", 1)[-1].encode())
        return 200, make_png(64, 36, tuple(40 + (h >> s & 0xFF) * 3 // 4 for s in (0, 8, 16)))
    path = path.rstrip("/")
    if path == "/pubapi/pubchannels":
        return 200, {"Channel": store.channels}
    if path == "/pubapi/pubads":
        return 200, {"Ad": [{"contentURL": tag} for tag in store.ads]}
    if path == "/pubapi/impression":
        v = store.video(int_param(q, "videoId"))
        v["impressions"] = v.get("impressions", 0) + 1
        return 200, {"videoId": v["id"], "impressions": v["impressions"]}
    if path == "/pubapi/pubvideos":
        if "videoIdList" not in q:
            raise BadRequest("missing parameter videoIdList")
        wanted = [store.by_id[i] for i in id_list(q, "videoIdList") if i in store.by_id]
        return 200, {"Video": page(q, wanted)}
    if path == "/pubapi/pubvideos/gamestv24":
        if "channelId" in q:
            return 200, {"Video": page(q, channel_videos(store, q))}
        return 200, {"Video": page(q, filtered_videos(store, q))}
    if path == "/pubapi/pubvideos/search":
        text = q.get("searchtext", [""])[0].strip().lower()
        hits = [v for v in store.videos
                if text and (text in v["name"].lower() or text in v["description"].lower())]
        return 200, {"Video": page(q, store.most_viewed(hits))}
    m = re.fullmatch(r"/pubapi/pubvideos/(\d+)(?:/(view|vote))?", path)
    if m:
        vid, action = int(m.group(1)), m.group(2)
        if action is None:
            if m.group(1) in store.playlists:
                return 200, {"Video": [store.by_id[i] for i in store.playlists[m.group(1)]
                                       if i in store.by_id]}
            return 200, {"Video": [store.video(vid)]}
        v = store.video(vid)
        if action == "view":
            v["views"] += 1
            return 200, {"views": v["views"]}
        vote = int_param(q, "vote")
        if not 1 <= vote <= 5:
            raise BadRequest("vote must be between 1 and 5")
        v["rating"] = float(v["rating"]) + vote
        v["numRatings"] += 1
        return 200, {"rating": v["rating"], "numRatings": v["numRatings"]}
    raise NotFound("unknown path " + path)


class Handler(BaseHTTPRequestHandler):
    store = None  # set in main()
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        url = urlsplit(self.path)  # absolute URI (proxy style) or plain path
        q = parse_qs(url.query, keep_blank_values=True)
        try:
            with self.store.lock:  # state changes and serialisation happen together
                status, body = route(self.store, url.path or "/", q)
                if isinstance(body, dict):
                    body = json.dumps(body, ensure_ascii=False).encode("utf-8")
                    ctype = "application/json; charset=utf-8"
                else:
                    ctype = "image/png"
        except (BadRequest, NotFound) as e:
            status = 400 if isinstance(e, BadRequest) else 404
            body = json.dumps({"error": str(e)}).encode("utf-8")
            ctype = "application/json; charset=utf-8"
        self.send_bytes(status, body, ctype)

    def send_bytes(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the video portal API")
    ap.add_argument("--port", type=int, default=0, help="port to listen on (0 = any free port)")
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                                   "api_data.json"), help="data set (JSON)")
    args = ap.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
