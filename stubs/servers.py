#!/usr/bin/env python3
"""Stand-in servers for every host the SDK names, run as their own process on 127.0.0.1.

HTTP on port 80 and HTTPS on port 443 (certificate stubs/cert.pem for api.weibo.com, open.t.qq.com,
graph.renren.com, api.renren.com and the track hosts); the Host header picks the stand-in. Each
answers from what its request carries and keeps what it was given in memory while it runs. The
registered apps below are the stand-ins' own test apps. Started by the build (pom.xml) before the
tests: it returns once its ports are bound and ends when the process that started it has gone.
"""
import hashlib
import hmac
import base64
import json
import os
import re
import ssl
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()

WEIBO_APPS = {'weibo-app-key': 'weibo-app-secret'}
QQ_APPS = {'qq-app-key': 'qq-app-secret'}
RENREN_APPS = {'renren-app-key': 'renren-app-secret'}
# the Renren stand-in's registered test users and whom each has as friends
RENREN_USERS = {200001: ('Test User A', [200002, 200003]), 200002: ('Test User B', [200001]),
                200003: ('Test User C', [200001])}


def new_id():
    return uuid.uuid4().hex


def reply(status, body, content_type='application/json; charset=utf-8', headers=None):
    if not isinstance(body, (bytes, str)):
        body = json.dumps(body, ensure_ascii=False)
    if isinstance(body, str):
        body = body.encode('utf-8')
    return status, dict(headers or {}, **{'Content-Type': content_type}), body


def oauth_encode(value):
    """OAuth 1.0 percent-encoding (RFC 5849 3.6): letters, digits and -._~ stay, the rest %XX."""
    return quote(value, safe='~')


class Request:
    def __init__(self, handler, scheme):
        self.method = handler.command
        self.scheme = scheme
        self.host = (handler.headers.get('Host') or '').split(':')[0].lower()
        url = urlsplit(handler.path)
        self.path = url.path
        self.query = dict(parse_qsl(url.query, keep_blank_values=True))
        self.headers = handler.headers
        length = int(handler.headers.get('Content-Length') or 0)
        self.body = handler.rfile.read(length) if length else b''
        self.form, self.files = {}, {}
        content_type = handler.headers.get('Content-Type') or ''
        if content_type.startswith('application/x-www-form-urlencoded'):
            self.form = dict(parse_qsl(self.body.decode('utf-8'), keep_blank_values=True))
        elif content_type.startswith('multipart/form-data'):
            self.parse_multipart(content_type.split('boundary=', 1)[1].strip())
        self.params = dict(self.query, **self.form)

    def parse_multipart(self, boundary):
        for part in self.body.split(b'--' + boundary.encode()):
            part = part[2:] if part.startswith(b'\r\n') else part
            part = part[:-2] if part.endswith(b'\r\n') else part
            if not part or part == b'--' or b'\r\n\r\n' not in part:
                continue
            head, value = part.split(b'\r\n\r\n', 1)
            name = re.search(rb'name="([^"]*)"', head).group(1).decode()
            if b'filename="' in head:
                self.files[name] = value
            else:
                self.form[name] = value.decode('utf-8')

    def url(self):
        return '%s://%s%s' % (self.scheme, self.host, self.path)


# ---------------------------------------------------------------- api.weibo.com (OAuth2)
WEIBO = {'codes': {}, 'tokens': {}, 'follows': {}, 'statuses': 0}


def weibo(req):
    if req.path == '/oauth2/authorize':
        if req.query.get('client_id') not in WEIBO_APPS or req.query.get('response_type') != 'code':
            return reply(400, {'error': 'invalid_client'})
        code = new_id()
        WEIBO['codes'][code] = req.query['client_id']
        return reply(200, 'code=' + code, 'text/plain')
    if req.path == '/oauth2/access_token':
        p = req.params
        if (WEIBO_APPS.get(p.get('client_id')) != p.get('client_secret')
                or p.get('grant_type') != 'authorization_code'
                or WEIBO['codes'].pop(p.get('code'), None) != p.get('client_id')):
            return reply(400, {'error': 'invalid_grant'})
        token = new_id()
        uid = str(abs(hash(token)) % 10 ** 10)
        WEIBO['tokens'][token] = uid
        return reply(200, {'access_token': token, 'expires_in': 86400, 'uid': uid})
    auth = req.headers.get('Authorization') or ''
    token = auth[len('OAuth2 '):] if auth.startswith('OAuth2 ') else None
    if token not in WEIBO['tokens'] or req.params.get('source') not in WEIBO_APPS:
        return reply(401, {'error': 'invalid_access_token', 'error_code': 21332})
    follows = WEIBO['follows'].setdefault(token, [])
    if req.path in ('/2/statuses/update.json', '/2/statuses/upload.json') and req.method == 'POST':
        if not req.params.get('status'):
            return reply(400, {'error': 'content is null', 'error_code': 20008})
        WEIBO['statuses'] += 1
        status = {'id': WEIBO['statuses'], 'text': req.params['status'],
                  'user': {'id': WEIBO['tokens'][token]}}
        if req.path.endswith('upload.json'):
            if 'pic' not in req.files:
                return reply(400, {'error': 'pic is null', 'error_code': 20007})
            status['pic_size'] = len(req.files['pic'])
        return reply(200, status)
    if req.path == '/2/friendships/create.json' and req.method == 'POST':
        uid = req.params.get('uid')
        if not uid or uid in follows:
            return reply(400, {'error': 'already followed', 'error_code': 20506})
        follows.append(uid)
        return reply(200, {'id': uid})
    if req.path == '/2/friendships/destroy.json' and req.method == 'POST':
        uid = req.params.get('uid')
        if uid not in follows:
            return reply(400, {'error': 'not followed', 'error_code': 20522})
        follows.remove(uid)
        return reply(200, {'id': uid})
    if req.path == '/2/friendships/friends.json' and req.method == 'GET':
        return reply(200, {'users': [{'id': uid} for uid in follows], 'total_number': len(follows)})
    return reply(404, {'error': 'not found'})


# ---------------------------------------------------------------- open.t.qq.com (OAuth 1.0)
QQ = {'request': {}, 'verifiers': {}, 'access': {}, 'posts': 0}


def qq_signature_ok(req, params, token_secret):
    secret = QQ_APPS.get(params.get('oauth_consumer_key'))
    if secret is None or params.get('oauth_signature_method') != 'HMAC-SHA1':
        return False
    pairs = sorted('%s=%s' % (k, oauth_encode(v)) for k, v in params.items() if k != 'oauth_signature')
    base = '&'.join([req.method, oauth_encode(req.url()), oauth_encode('&'.join(pairs))])
    key = oauth_encode(secret) + '&' + (oauth_encode(token_secret) if token_secret is not None else '')
    digest = hmac.new(key.encode(), base.encode(), hashlib.sha1).digest()
    return hmac.compare_digest(base64.b64encode(digest).decode(), params.get('oauth_signature', ''))


def qq(req):
    p = req.params
    if req.path == '/cgi-bin/authorize':
        # stands in for the user's consent page: it answers with the verifier at once
        if p.get('oauth_token') not in QQ['request']:
            return reply(400, 'error=invalid_token', 'text/plain')
        verifier = new_id()[:6]
        QQ['verifiers'][p['oauth_token']] = verifier
        return reply(200, 'oauth_token=%s&oauth_verifier=%s' % (p['oauth_token'], verifier), 'text/plain')
    if req.path == '/cgi-bin/request_token':
        if 'oauth_token' in p or not qq_signature_ok(req, p, None):
            return reply(401, 'error=signature', 'text/plain')
        token, secret = new_id(), new_id()
        QQ['request'][token] = secret
        return reply(200, 'oauth_token=%s&oauth_token_secret=%s&oauth_callback_confirmed=true'
                     % (token, secret), 'text/plain')
    if req.path == '/cgi-bin/access_token':
        token = p.get('oauth_token')
        if (token not in QQ['request'] or not qq_signature_ok(req, p, QQ['request'][token])
                or QQ['verifiers'].get(token) != p.get('oauth_verifier')):
            return reply(401, 'error=signature', 'text/plain')
        del QQ['request'][token]
        access, secret = new_id(), new_id()
        QQ['access'][access] = secret
        return reply(200, 'oauth_token=%s&oauth_token_secret=%s&name=stand-in'
                     % (access, secret), 'text/plain')
    token = p.get('oauth_token')
    if token not in QQ['access'] or not qq_signature_ok(req, p, QQ['access'][token]):
        return reply(401, {'ret': 3, 'errcode': 0, 'msg': 'check sign error'})
    if req.path in ('/api/t/add', '/api/t/add_pic') and req.method == 'POST':
        if not p.get('content'):
            return reply(200, {'ret': 1, 'errcode': 0, 'msg': 'content is empty'})
        QQ['posts'] += 1
        data = {'id': str(QQ['posts']), 'text': p['content']}
        if req.path == '/api/t/add_pic':
            if 'pic' not in req.files:
                return reply(200, {'ret': 1, 'errcode': 0, 'msg': 'pic is empty'})
            data['pic_size'] = len(req.files['pic'])
        return reply(200, {'ret': 0, 'errcode': 0, 'msg': 'ok', 'data': data})
    if req.path == '/api/friends/add' and req.method == 'POST':
        if not p.get('name'):
            return reply(200, {'ret': 1, 'errcode': 0, 'msg': 'name is empty'})
        return reply(200, {'ret': 0, 'errcode': 0, 'msg': 'ok', 'data': {'name': p['name']}})
    return reply(404, {'ret': 4, 'msg': 'not found'})


# ---------------------------------------------------------------- graph.renren.com, api.renren.com
RENREN = {'codes': {}, 'tokens': {}, 'albums': {}, 'fans': {}}
REDIRECT = 'http://graph.renren.com/oauth/login_success.html'


def renren_graph(req):
    p = req.params
    if req.path == '/oauth/authorize':
        if p.get('client_id') not in RENREN_APPS or p.get('response_type') != 'code':
            return reply(400, {'error': 'invalid_client'})
        # stands in for the login page: the first registered test user signs in
        code = new_id()
        RENREN['codes'][code] = (p['client_id'], min(RENREN_USERS))
        return reply(302, '', 'text/plain', {'Location': p.get('redirect_uri', REDIRECT) + '?code=' + code})
    if req.path == '/oauth/login_success.html':
        return reply(200, '<html><body>code=%s</body></html>' % p.get('code', ''), 'text/html')
    if req.path == '/oauth/token':
        if (RENREN_APPS.get(p.get('client_id')) != p.get('client_secret')
                or p.get('grant_type') != 'authorization_code' or p.get('redirect_uri') != REDIRECT
                or RENREN['codes'].get(p.get('code'), (None,))[0] != p.get('client_id')):
            return reply(400, {'error': 'invalid_grant'})
        token = new_id()
        RENREN['tokens'][token] = RENREN['codes'].pop(p['code'])
        return reply(200, {'access_token': token, 'expires_in': 2592000})
    return reply(404, {'error': 'not found'})


def renren_api(req):
    p = req.params
    if req.scheme != 'https':
        # an access token travels over TLS only (OAuth 2.0)
        return reply(200, {'error_code': 2001, 'error_msg': 'https required'})
    app, uid = RENREN['tokens'].get(p.get('access_token'), (None, None))
    if app is None:
        return reply(200, {'error_code': 2002, 'error_msg': 'invalid access_token'})
    signed = ''.join(sorted('%s=%s' % (k, v) for k, v in p.items() if k != 'sig'))
    if hashlib.md5((signed + RENREN_APPS[app]).encode('utf-8')).hexdigest() != p.get('sig'):
        return reply(200, {'error_code': 104, 'error_msg': 'Incorrect signature'})
    token = p['access_token']
    albums = RENREN['albums'].setdefault(token, {})
    method = p.get('method')
    if method == 'status.set':
        if not p.get('status'):
            return reply(200, {'error_code': 10000, 'error_msg': 'status is empty'})
        return reply(200, {'result': 1})
    if method == 'photos.upload':
        if 'upload' not in req.files:
            return reply(200, {'error_code': 20001, 'error_msg': 'upload is empty'})
        aid = p.get('aid', '1')
        albums.setdefault(aid, []).append(len(req.files['upload']))
        return reply(200, {'pid': len(albums[aid]), 'aid': aid, 'size': len(req.files['upload']),
                           'caption': p.get('caption', '')})
    if method == 'photos.getAlbums':
        return reply(200, [{'aid': aid, 'size': len(photos)} for aid, photos in sorted(albums.items())])
    if method == 'friends.getFriends':
        return reply(200, [{'id': friend, 'name': RENREN_USERS[friend][0]} for friend in RENREN_USERS[uid][1]])
    if method == 'pages.becomeFan':
        fans = RENREN['fans'].setdefault(token, set())
        if not p.get('page_id'):
            return reply(200, {'error_code': 10000, 'error_msg': 'page_id is empty'})
        result = 0 if p['page_id'] in fans else 1
        fans.add(p['page_id'])
        return reply(200, {'result': result})
    return reply(200, {'error_code': 3, 'error_msg': 'unknown method'})


# ---------------------------------------------------------------- config.sdkvendor.example
CONFIG = {'intervaltime': 30, 'adanimation': 0, 'adswitch': True, 'intervalswitchtype': 0,
          'intervalcountlimit': 0, 'enablelocation': False}
SETTINGS = {}


def config(req):
    pid = req.params.get('pid')
    if req.method != 'POST' or not pid:
        return reply(400, {'error': 'pid missing'})
    if req.path == '/mobisdk/02/settings':
        # the publisher's console: what it sets here replaces the defaults cfg.htm answers with
        SETTINGS[pid] = json.loads(req.params.get('values', '{}'))
        return reply(200, SETTINGS[pid])
    if req.path != '/mobisdk/02/cfg.htm':
        return reply(404, {'error': 'not found'})
    if req.params.get('key') == 'baidu':
        return reply(200, {'baidu': {'url': 'm1.baidu.com', 'baiduid': pid}})
    return reply(200, dict(CONFIG, **SETTINGS.get(pid, {}), pid=pid))


# ---------------------------------------------------------------- sdk-host.example (ads)
ADS = {'served': 0}


def read_banner_request(body):
    """The binary request of DefaultJsRequestMessage: little-endian ints, strings with their length."""
    fields, at = {}, 0

    def number(size):
        nonlocal at
        at += size
        return int.from_bytes(body[at - size:at], 'little')

    def text():
        nonlocal at
        size = number(4)
        at += size
        return body[at - size:at].decode('ascii')

    fields['version'] = number(1)
    fields['width'], fields['height'] = number(4), number(4)
    fields['model'], fields['release'] = text(), text()
    fields['network'] = number(1)
    fields['pid'], fields['device'], fields['keyword'] = text(), text(), text()
    number(1)
    fields['sdk'] = text()
    number(4)
    fields['app'] = text()
    number(1)
    fields['location'] = text()
    number(4)
    fields['channel'] = text()
    return fields


def png(width, height, rgb):
    import struct
    import zlib
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def ads(req):
    if req.path == '/sdk/default.js' and req.method == 'POST':
        try:
            ad = read_banner_request(req.body)
        except (IndexError, UnicodeDecodeError):
            return reply(400, 'bad request', 'text/plain')
        if ad['version'] != 4 or not ad['width'] or not ad['height'] or not ad['pid']:
            return reply(400, 'bad request', 'text/plain')
        ADS['served'] += 1
        click = ('action=1&adid=%d&adgroupid=g%d&token=t%d&lpg=http://sdk-host.example/lp/%s.html'
                 % (ADS['served'], ADS['served'], ADS['served'], ad['pid']))
        return reply(200, '<html><body style="margin:0"><a href="javascript:ad.clickAd(\'%s\')">'
                     '<img src="http://sdk-host.example/img/%dx%d.png" alt="%s"/></a></body></html>'
                     % (click, ad['width'], ad['height'], ad['keyword']), 'text/html; charset=utf-8')
    size = re.fullmatch(r'/img/(\d+)x(\d+)\.png', req.path)
    if size:
        return reply(200, png(int(size.group(1)), int(size.group(2)), (0, 120, 215)), 'image/png')
    page = re.fullmatch(r'/lp/([^/]+)\.html', req.path)
    if page:
        return reply(200, '<html><body><h1>%s</h1><img src="http://sdk-host.example/img/300x200.png"/>'
                     '<a href="http://sdk-host.example/lp/%s/terms.html">terms</a></body></html>'
                     % (page.group(1), page.group(1)), 'text/html; charset=utf-8')
    if re.fullmatch(r'/lp/[^/]+/terms\.html', req.path):
        return reply(200, '<html><body><img src="http://sdk-host.example/img/100x50.png"/></body></html>',
                     'text/html; charset=utf-8')
    return reply(404, 'not found', 'text/plain')


# ---------------------------------------------------------------- track hosts, m1.baidu.com
TRACKED = {}


def track(req):
    received = TRACKED.setdefault(req.host, [])
    if req.path == '/trc/sdk/log':
        return reply(200, received)
    if req.path != '/trc/sdk/x.gif' or not req.query.get('ver'):
        return reply(400, 'bad request', 'text/plain')
    received.append(dict(req.query, scheme=req.scheme))
    return reply(200, b'GIF89a\x01\x00\x01\x00\x00\x00\x00;', 'image/gif')


def search(req):
    if req.path != '/s':
        return reply(404, 'not found', 'text/plain')
    word = req.query.get('word', '')
    return reply(200, '<html><body><p>Results for %s (%s)</p></body></html>'
                 % (word, req.query.get('from', '')), 'text/html; charset=utf-8')


# ---------------------------------------------------------------- AlveLin: cfg.adserver-a.example, ad APIs
LAYOUTS = {}
COUNTS = {}
API_PARAMS = {'cfg.adserver-a.example': 'key', 'inmobi.api.example': 'siteid',
              'baidu.api.example': 'appid', 'suizong.api.example': 'key', 'wins.api.example': 'key'}


def api_ad(req):
    """One ad for the key the request names, in the same shape on every network."""
    key = req.query.get(API_PARAMS[req.host], '')
    if not key:
        return reply(404, {'error': 'no ad for an empty key'})
    return reply(200, {'img': 'http://%s/img/%s.png' % (req.host, key),
                       'link': 'http://%s/lp/%s.html' % (req.host, key)})


def network(req):
    if re.fullmatch(r'/img/[^/]+\.png', req.path):
        return reply(200, png(32, 5, (0, 150, 136)), 'image/png')
    page = re.fullmatch(r'/lp/([^/]+)\.html', req.path)
    if page:
        return reply(200, '<html><body><h1>%s</h1></body></html>' % page.group(1), 'text/html; charset=utf-8')
    if req.host != 'cfg.adserver-a.example' or req.path == '/Custom.ashx':
        return api_ad(req)
    if req.path in ('/Action.ashx', '/ActionLog.ashx', '/Down.ashx'):
        return action(req)
    appid = req.query.get('appid', '')
    if req.path == '/Settings.ashx' and req.method == 'POST':
        # the publisher's console: the layout's rations and extra for this app key
        LAYOUTS[appid] = json.loads(req.body.decode('utf-8'))
        return reply(200, LAYOUTS[appid])
    if req.path == '/GetConfig.ashx':
        if appid not in LAYOUTS:
            return reply(404, {'error': 'unknown app key'})
        return reply(200, LAYOUTS[appid])
    if req.path == '/Count.ashx':
        if not req.query.get('kind'):
            return reply(400, {'error': 'kind missing'})
        COUNTS.setdefault(appid, []).append(req.query)
        return reply(200, {'result': 1})
    if req.path == '/CountLog.ashx':
        return reply(200, COUNTS.get(appid, []))
    return reply(404, {'error': 'not found'})


# ---------------------------------------------------------------- AdsMOGOAction's servers, wap.casee.cn
ACTIONS = {}
DOWN = set()


def action(req):
    if req.path == '/Down.ashx' and req.method == 'POST':
        # switches this server off ("1") or on again, as when one of the four is unreachable
        (DOWN.add if req.body == b'1' else DOWN.discard)(req.host)
        return reply(200, {'down': req.host in DOWN})
    if req.path == '/ActionLog.ashx':
        return reply(200, ACTIONS.get(req.host, []))
    if req.host in DOWN:
        return reply(503, {'error': 'unavailable'})
    if not req.query.get('cid') or not req.query.get('uid'):
        return reply(400, {'error': 'cid and uid'})
    ACTIONS.setdefault(req.host, []).append(req.query)
    return reply(200, {'result': 1})


def casee(req):
    logo = re.fullmatch(r'/logo/([^/]+)\.png', req.path)
    if logo:
        return reply(200, png(32, 5, (255, 143, 0)), 'application/octet-stream')
    if req.path != '/mo/Mogo.ad' or req.query.get('_m') != 'getAd':
        return reply(404, 'not found', 'text/plain')
    appid = req.query.get('appid', '')
    if not appid:
        return reply(200, '{}')
    return reply(200, {'adid': '1', 'adurl': 'http://wap.casee.cn/ad/%s' % appid, 'adname': appid,
                       'url': 'http://wap.casee.cn/lp/%s.html' % appid,
                       'ulogo': 'http://wap.casee.cn/logo/%s.png' % appid})


HOSTS = {
    'api.weibo.com': weibo,
    'open.t.qq.com': qq,
    'graph.renren.com': renren_graph,
    'api.renren.com': renren_api,
    'config.sdkvendor.example': config,
    'sdk-host.example': ads,
    'trc.adsage.com': track,
    'trc.adtrack.example': track,
    'm1.baidu.com': search,
}
HOSTS.update((host, network) for host in API_PARAMS)
HOSTS.update(('cfg.adserver-%s.example' % server, action) for server in 'bcd')
HOSTS['wap.casee.cn'] = casee


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    scheme = 'http'

    def handle_any(self):
        req = Request(self, self.scheme)
        stand_in = HOSTS.get(req.host)
        with LOCK:
            status, headers, body = stand_in(req) if stand_in else reply(404, {'error': 'unknown host'})
        self.send_response(status)
        for name, value in headers.items():
            self.send_header(name, value)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = handle_any

    def log_message(self, *args):
        pass


class TlsHandler(Handler):
    scheme = 'https'


def main():
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), TlsHandler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    starter = os.getppid()
    if '--foreground' not in sys.argv:
        if os.fork():
            os._exit(0)
        os.setsid()
        devnull = os.open(os.devnull, os.O_RDWR)
        for fd in (0, 1, 2):
            os.dup2(devnull, fd)
    for server in (plain, secure):
        threading.Thread(target=server.serve_forever, daemon=True).start()
    while '--foreground' in sys.argv or os.path.exists('/proc/%d' % starter):
        time.sleep(1)


if __name__ == '__main__':
    main()
