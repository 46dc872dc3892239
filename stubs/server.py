#!/usr/bin/env python3
"""Stand-in for the two servers Seepuls calls, on one port:
- the Seepuls API: events and venues from seepuls-data.json beside this file (event days are
  counted from today, local time), and each account's favorites, kept in memory;
- the Mana account service: sign-in with fixed test accounts (password "seepuls-test";
  test@seepuls.test, and zweifaktor@seepuls.test, which answers that a second factor is needed),
  signed tokens that expire and are renewed with the refresh token, feedback kept in memory
  (GET lists it), and the theme pass, which no account holds here.
Run: python3 stubs/server.py [PORT]  (default 8787; 0 takes a free port). Its first line of output is
"listening on http://127.0.0.1:PORT"; point the app at that address with -Dseepuls.server=..."""
import base64, datetime, hashlib, hmac, json, os, re, secrets, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seepuls-data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
PASSWORD = 'seepuls-test'
TWO_FACTOR = {'test@seepuls.test': False, 'zweifaktor@seepuls.test': True}
SECRET = secrets.token_bytes(32)
ACCESS_SECONDS, REFRESH_SECONDS = 15 * 60, 30 * 24 * 3600
FAVORITES = {}  # account -> {(kind, slug): favorite as sent}
FEEDBACK = []


def b64(data):
    return base64.urlsafe_b64encode(data).rstrip(b'=').decode()


def sign(head, body):
    return b64(hmac.new(SECRET, f'{head}.{body}'.encode(), hashlib.sha256).digest())


def token(email, kind, seconds):
    head = b64(b'{"alg":"HS256","typ":"JWT"}')
    body = b64(json.dumps({'sub': email, 'typ': kind, 'exp': int(time.time()) + seconds}).encode())
    return f'{head}.{body}.{sign(head, body)}'


def account_of(tok, kind):
    """The account of a token signed here, of this kind and not expired; else None."""
    try:
        head, body, sig = tok.split('.')
        claims = json.loads(base64.urlsafe_b64decode(body + '=' * (-len(body) % 4)))
    except ValueError:
        return None
    if hmac.compare_digest(sig, sign(head, body)) and claims.get('typ') == kind and claims['exp'] > time.time():
        return claims['sub']
    return None


def tokens(email):
    return {'email': email, 'accessToken': token(email, 'access', ACCESS_SECONDS),
            'refreshToken': token(email, 'refresh', REFRESH_SECONDS)}


def iso(moment):
    return moment.astimezone(datetime.timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')


def venue(slug):
    return next((v for v in DATA['venues'] if v['slug'] == slug), None)


def events():
    today = datetime.date.today()
    out = []
    for e in DATA['events']:
        start = datetime.datetime.combine(today + datetime.timedelta(days=e['day']),
                                          datetime.time.fromisoformat(e['time'])).astimezone()
        event = {k: v for k, v in e.items() if k not in ('day', 'time', 'hours', 'venue')}
        event.update(startsAt=iso(start), venue=venue(e['venue']))
        if 'hours' in e:
            event['endsAt'] = iso(start + datetime.timedelta(hours=e['hours']))
        out.append(event)
    return sorted(out, key=lambda e: e['startsAt'])


def favorites_of(email):
    mine = FAVORITES.get(email, {}).values()
    return {'events': [f for f in mine if f['kind'] == 'event'], 'venues': [f for f in mine if f['kind'] == 'venue']}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.route('GET')

    def do_POST(self):
        self.route('POST')

    def do_DELETE(self):
        self.route('DELETE')

    def log_message(self, *args):
        pass

    def send(self, status, body=None):
        data = b'' if body is None else json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')

    def account(self):
        auth = self.headers.get('Authorization', '')
        return account_of(auth[7:], 'access') if auth.startswith('Bearer ') else None

    def route(self, method):
        url = urlparse(self.path)
        self.limit = int(parse_qs(url.query).get('limit', ['100'])[0])
        for route_method, pattern, handler, signed_in in ROUTES:
            match = re.fullmatch(pattern, url.path)
            if route_method != method or not match:
                continue
            args = [unquote(g) for g in match.groups()]
            if signed_in:
                email = self.account()
                if email is None:
                    return self.send(401, {'error': 'Nicht angemeldet oder Sitzung abgelaufen'})
                args.insert(0, email)
            try:
                return handler(self, *args)
            except (ValueError, KeyError, TypeError, AttributeError):
                return self.send(400, {'error': 'Ungültige Anfrage'})
        self.send(404, {'error': 'Nicht gefunden'})

    def list_events(self):
        found = events()
        self.send(200, {'count': len(found), 'events': found[:self.limit]})

    def one_event(self, slug):
        found = next((e for e in events() if e['slug'] == slug), None)
        self.send(200, found) if found else self.send(404, {'error': 'Event nicht gefunden'})

    def list_venues(self):
        self.send(200, {'count': len(DATA['venues']), 'venues': DATA['venues'][:self.limit]})

    def one_venue(self, slug):
        found = venue(slug)
        self.send(200, found) if found else self.send(404, {'error': 'Ort nicht gefunden'})

    def get_favorites(self, email):
        self.send(200, favorites_of(email))

    def add_favorite(self, email):
        favorite = self.body()
        if favorite['kind'] not in ('event', 'venue') or not favorite['slug']:
            raise ValueError
        FAVORITES.setdefault(email, {})[(favorite['kind'], favorite['slug'])] = favorite
        self.send(200, {})

    def remove_favorite(self, email, kind, slug):
        FAVORITES.get(email, {}).pop((kind, slug), None)
        self.send(204)

    def merge_favorites(self, email):
        """The union of the account's and the device's favorites; of two with one key, the later saved."""
        mine = FAVORITES.setdefault(email, {})
        for favorite in self.body()['favorites']:
            key = (favorite['kind'], favorite['slug'])
            if key not in mine or favorite['savedAt'] > mine[key].get('savedAt', ''):
                mine[key] = favorite
        self.send(200, favorites_of(email))

    def login(self):
        body = self.body()
        email = str(body.get('email', '')).strip().lower()
        if email not in TWO_FACTOR or body.get('password') != PASSWORD:
            return self.send(401, {'error': 'E-Mail oder Passwort falsch'})
        self.send(200, {'twoFactorRequired': True} if TWO_FACTOR[email] else tokens(email))

    def refresh(self):
        email = account_of(str(self.body().get('refreshToken', '')), 'refresh')
        self.send(200, tokens(email)) if email else self.send(401, {'error': 'Sitzung abgelaufen'})

    def add_feedback(self):
        body = self.body()
        if not str(body.get('text', '')).strip():
            return self.send(400, {'error': 'Feedback ohne Text'})
        FEEDBACK.append({'app': body.get('app'), 'version': body.get('version'), 'text': body['text'],
                         'account': self.account()})
        self.send(201, {})

    def list_feedback(self):
        self.send(200, FEEDBACK)

    def theme_pass(self, email):
        self.send(200, {'active': False})  # no account holds the theme pass here


ROUTES = [
    ('GET', r'/api/v1/events', Handler.list_events, False),
    ('GET', r'/api/v1/events/([^/]+)', Handler.one_event, False),
    ('GET', r'/api/v1/venues', Handler.list_venues, False),
    ('GET', r'/api/v1/venues/([^/]+)', Handler.one_venue, False),
    ('GET', r'/api/v1/me/favorites', Handler.get_favorites, True),
    ('POST', r'/api/v1/me/favorites', Handler.add_favorite, True),
    ('POST', r'/api/v1/me/favorites/merge', Handler.merge_favorites, True),
    ('DELETE', r'/api/v1/me/favorites/(event|venue)/([^/]+)', Handler.remove_favorite, True),
    ('POST', r'/auth/v1/login', Handler.login, False),
    ('POST', r'/auth/v1/refresh', Handler.refresh, False),
    ('POST', r'/auth/v1/feedback', Handler.add_feedback, False),
    ('GET', r'/auth/v1/feedback', Handler.list_feedback, False),
    ('GET', r'/auth/v1/theme-pass', Handler.theme_pass, True),
]

if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8787), Handler)
    print(f'listening on http://127.0.0.1:{server.server_port}', flush=True)
    server.serve_forever()
