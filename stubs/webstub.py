# Stand-in for the web (there is no internet here): an HTTP proxy on 127.0.0.1 that answers
# every GET, and every POST as a GET, from a folder, <root>/<host>/<path>; a path ending in / gives
# index.html. The spider reaches it through jvm.http.proxyHost/jvm.http.proxyPort in spider.conf;
# the host templates.example stands in for the template website (template.sync.website.url).
# Usage: python3 stubs/webstub.py [port] [root]   (defaults: 8081, stubs/site)
import mimetypes, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8081
ROOT = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'site'))

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlsplit(self.path)
        host = (u.hostname or self.headers.get('Host', '').split(':')[0]).lower()
        path = unquote(u.path) or '/'
        if path.endswith('/'):
            path += 'index.html'
        f = os.path.normpath(os.path.join(ROOT, host, path.lstrip('/')))
        if not f.startswith(ROOT + os.sep) or not os.path.isfile(f):
            self.send_error(404)
            return
        with open(f, 'rb') as fp:
            data = fp.read()
        ctype = mimetypes.guess_type(f)[0] or 'application/octet-stream'
        if f.endswith(('.html', '.shtml')):
            ctype = 'text/html; charset=utf-8'
        self.send_response(200)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.do_GET()

ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
