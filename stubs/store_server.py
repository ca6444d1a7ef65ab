#!/usr/bin/env python3
"""Stand-in for the store's HTTP API (the app's one server), for local runs and tests. Not the real server.

Start: python3 stubs/store_server.py --port 8765   (--port 0 picks a free port)
Prints `listening on http://127.0.0.1:PORT` once started, and `OTP for <phone>: <code>`
for every requested one-time code (no SMS is sent). Everything lives in memory; the
catalog and the gold price come from store_data.json next to this file.
Standard library only.
"""
import argparse
import hashlib
import json
import os
import re
import secrets
import struct
import sys
import threading
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "store_data.json")
PHONE_RE = re.compile(r"^\+989\d{9}$")
DIGITS = str.maketrans("۰۱۲۳۴۵۶۷۸۹٠١٢٣٤٥٦٧٨٩٫,", "01234567890123456789..")
ORDERS_PAGE = 20
MAX_PAGE_SIZE = 10
SORTS = ("created_at", "price_asc", "price_desc")

MSG_NEED_LOGIN = "ابتدا وارد حساب شوید."
MSG_BAD_PHONE = "شماره همراه معتبر نیست."
MSG_BAD_OTP = "کد تأیید درست نیست."


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def log(line):
    print(line, flush=True)


def parse_weight(text):
    """First number in a weight text such as '۲٫۵ گرم' -> 2.5; None when there is none."""
    m = re.search(r"\d+(?:\.\d+)?", (text or "").translate(DIGITS))
    return float(m.group()) if m else None


def make_png(name, size=64):
    r, g, b = hashlib.md5(name.encode("utf-8")).digest()[:3]
    raw = (b"\x00" + bytes((r, g, b)) * size) * size

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Store:
    """In-memory state: catalog (read-only), OTP codes, customers, tokens, orders."""

    def __init__(self, data):
        self.gold_price = data["goldPrice"]
        self.categories = data["categories"]
        self.products = data["products"]
        self.variants = {p["variant"]["id"]: p for p in self.products}
        self.lock = threading.Lock()
        self.otps = {}        # phone -> code
        self.customers = {}   # phone -> customer dict
        self.tokens = {}      # token -> phone
        self.orders = {}      # phone -> [order, ...] oldest first
        self.next_order = 1001

    def category_ids(self, category_id):
        """The ids a category filter matches (a top category includes its children); None if unknown."""
        for top in self.categories:
            if top["id"] == category_id:
                return {top["id"]} | {c["id"] for c in top.get("children", [])}
            if any(c["id"] == category_id for c in top.get("children", [])):
                return {category_id}
        return None

    def category_tree(self):
        return [{"id": t["id"], "name": t["name"],
                 "children": [{"id": c["id"], "name": c["name"]} for c in t.get("children", [])]}
                for t in self.categories]

    def customer_for(self, token):
        with self.lock:
            phone = self.tokens.get(token) if token else None
            return self.customers.get(phone) if phone else None


def query_number(params, name, default=None, integer=False, minimum=None):
    value = params.get(name, [""])[-1].strip()
    if value == "":
        return default
    try:
        number = int(value) if integer else float(value)
        if number != number or number in (float("inf"), float("-inf")):
            raise ValueError
    except ValueError:
        raise ApiError(400, f"مقدار «{name}» عدد معتبری نیست.")
    if minimum is not None and number < minimum:
        raise ApiError(400, f"مقدار «{name}» نباید کمتر از {minimum} باشد.")
    return number


class Handler(BaseHTTPRequestHandler):
    server_version = "StoreStandIn/1.0"
    store = None  # set in main()

    def log_message(self, format, *args):
        pass

    # ---- plumbing -------------------------------------------------------
    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_body(status, body, "application/json; charset=utf-8")

    def read_json(self):
        try:
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads((self.rfile.read(length) if length > 0 else b"").decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            raise ApiError(400, "بدنه درخواست JSON معتبر نیست.")
        if not isinstance(body, dict):
            raise ApiError(400, "بدنه درخواست باید یک شیء JSON باشد.")
        return body

    def bearer(self):
        auth = self.headers.get("Authorization", "")
        return auth[7:].strip() if auth.lower().startswith("bearer ") else None

    def require_customer(self):
        customer = self.store.customer_for(self.bearer())
        if customer is None:
            raise ApiError(401, MSG_NEED_LOGIN)
        return customer

    def dispatch(self, method):
        url = urlsplit(self.path)
        path = url.path.rstrip("/") or "/"
        params = parse_qs(url.query, keep_blank_values=True)
        routes = {
            ("GET", "/api/mobile/catalog"): self.catalog,
            ("GET", "/api/gold-price"): self.gold_price,
            ("GET", "/api/mobile/account"): self.account_get,
            ("POST", "/api/mobile/account"): self.account_post,
            ("POST", "/api/mobile/cart"): self.cart,
        }
        try:
            if method == "GET" and path.startswith("/images/") and path.endswith(".png") and len(path) > 12:
                name = path[len("/images/"):-len(".png")]
                return self.send_body(200, make_png(name), "image/png")
            route = routes.get((method, path))
            if route is None:
                raise ApiError(404, "مسیر درخواست‌شده پیدا نشد.")
            status, obj = route(params)
            self.send_json(status, obj)
        except ApiError as e:
            self.send_json(e.status, {"message": e.message})
        except Exception as e:  # keep the stand-in alive and say what went wrong
            log(f"error handling {method} {self.path}: {e!r}")
            self.send_json(500, {"message": "خطای داخلی سرور."})

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_PATCH(self):
        self.dispatch("PATCH")

    def do_DELETE(self):
        self.dispatch("DELETE")

    # ---- catalog ----------------------------------------------------------
    def product_json(self, p):
        base = f"http://{self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port}/images/"
        images = [base + name + ".png" for name in p.get("images", [])]
        v = p["variant"]
        out = {"id": p["id"], "handle": p["handle"], "title": p["title"], "description": p["description"],
               "thumbnail": images[0] if images else None, "images": images,
               "variant": {"id": v["id"], "weight": v.get("weight", ""), "priceToman": int(v["priceToman"]),
                           "inStock": bool(v["inStock"])}}
        if p.get("pricing"):
            out["pricing"] = p["pricing"]
        return out

    def catalog(self, params):
        page = query_number(params, "page", 1, integer=True, minimum=1)
        # Like many servers, it serves a page of at most MAX_PAGE_SIZE products, whatever is asked.
        limit = min(query_number(params, "limit", 30, integer=True, minimum=1), MAX_PAGE_SIZE)
        min_price = query_number(params, "minPrice")
        max_price = query_number(params, "maxPrice")
        min_weight = query_number(params, "minWeight")
        max_weight = query_number(params, "maxWeight")
        available = params.get("availableOnly", [""])[-1].strip().lower() in ("true", "1")
        sort = params.get("sort", [""])[-1].strip() or "created_at"
        if sort not in SORTS:
            raise ApiError(400, "ترتیب نمایش نامعتبر است.")
        category_id = params.get("categoryId", [""])[-1].strip()
        text = params.get("query", [""])[-1].strip().casefold()

        store = self.store
        allowed = store.category_ids(category_id) if category_id else None
        matches = []
        for p in store.products:
            v = p["variant"]
            if category_id and (allowed is None or p["categoryId"] not in allowed):
                continue
            if available and not v["inStock"]:
                continue
            if min_price is not None and v["priceToman"] < min_price:
                continue
            if max_price is not None and v["priceToman"] > max_price:
                continue
            if min_weight is not None or max_weight is not None:
                w = parse_weight(v.get("weight"))
                if w is None or (min_weight is not None and w < min_weight) \
                        or (max_weight is not None and w > max_weight):
                    continue
            if text and text not in p["title"].casefold() and text not in p["description"].casefold():
                continue
            matches.append(p)

        if sort == "created_at":
            matches.sort(key=lambda p: p["createdAt"], reverse=True)
        else:
            matches.sort(key=lambda p: p["variant"]["priceToman"], reverse=(sort == "price_desc"))
        start = (page - 1) * limit
        page_items = matches[start:start + limit]
        return 200, {"products": [self.product_json(p) for p in page_items],
                     "categories": store.category_tree(), "page": page,
                     "nextPage": page + 1 if start + limit < len(matches) else None,
                     "count": len(matches)}

    def gold_price(self, params):
        return 200, {"success": True, "data": self.store.gold_price}

    # ---- account ----------------------------------------------------------
    def account_get(self, params):
        customer = self.require_customer()
        offset = query_number(params, "offset", 0, integer=True, minimum=0)
        with self.store.lock:
            orders = list(reversed(self.store.orders.get(customer["phone"], [])))
            return 200, {"customer": json.loads(json.dumps(customer)),
                         "orders": orders[offset:offset + ORDERS_PAGE], "orderCount": len(orders)}

    def account_post(self, params):
        body = self.read_json()
        action = body.get("action")
        store = self.store
        if action == "request-otp":
            phone = body.get("phone")
            if not isinstance(phone, str) or not PHONE_RE.match(phone):
                raise ApiError(400, MSG_BAD_PHONE)
            code = f"{secrets.randbelow(1_000_000):06d}"
            with store.lock:
                store.otps[phone] = code
            log(f"OTP for {phone}: {code}")
            return 200, {"phone": phone}
        if action == "verify-otp":
            phone, otp = body.get("phone"), body.get("otp")
            with store.lock:
                expected = store.otps.get(phone) if isinstance(phone, str) else None
                if expected is None or otp is None or str(otp).strip() != expected:
                    raise ApiError(400, MSG_BAD_OTP)
                del store.otps[phone]
                store.customers.setdefault(phone, {"firstName": "", "lastName": "", "phone": phone,
                                                   "addresses": []})
                token = secrets.token_hex(24)
                store.tokens[token] = phone
            return 200, {"token": token}
        if action == "profile":
            customer = self.require_customer()
            names = {k: body.get(k) for k in ("firstName", "lastName") if k in body}
            if any(not isinstance(v, str) for v in names.values()):
                raise ApiError(400, "نام و نام خانوادگی باید متن باشند.")
            with store.lock:
                customer.update({k: v.strip() for k, v in names.items()})
            return 200, {"ok": True}
        if action == "address":
            customer = self.require_customer()
            fields = [body.get(k) for k in ("city", "address", "postalCode")]
            city, address, postal = [v.strip() if isinstance(v, str) else "" for v in fields]
            if not city or not address:
                raise ApiError(400, "شهر و نشانی را وارد کنید.")
            with store.lock:
                customer["addresses"].append({"city": city, "address_1": address, "postal_code": postal})
            return 200, {"ok": True}
        raise ApiError(400, "درخواست نامعتبر است.")

    # ---- cart -------------------------------------------------------------
    def cart(self, params):
        body = self.read_json()
        items = body.get("items")
        if not isinstance(items, list) or not items:
            raise ApiError(400, "سبد خرید خالی است.")
        lines = []
        for item in items:
            if not isinstance(item, dict):
                raise ApiError(400, "اقلام سبد خرید نامعتبر است.")
            product = self.store.variants.get(item.get("variantId"))
            if product is None:
                raise ApiError(400, "کالای انتخاب‌شده پیدا نشد.")
            qty = item.get("quantity")
            if isinstance(qty, bool) or not isinstance(qty, int) or qty < 1:
                raise ApiError(400, "تعداد کالا باید دست‌کم یک باشد.")
            if not product["variant"]["inStock"]:
                raise ApiError(400, f"«{product['title']}» موجود نیست.")
            lines.append((product, qty))
        cart_id = secrets.token_hex(12)
        customer = self.store.customer_for(self.bearer())
        if customer is not None:
            with self.store.lock:
                number = self.store.next_order
                self.store.next_order += 1
                order = {"id": f"order_{number}", "number": number,
                         "totalToman": sum(int(p["variant"]["priceToman"]) * q for p, q in lines),
                         "status": "pending", "paymentStatus": "awaiting", "shippingStatus": "not_fulfilled",
                         "createdAt": datetime.now(timezone.utc).isoformat(timespec="seconds").replace("+00:00", "Z"),
                         "items": [{"title": p["title"], "quantity": q} for p, q in lines]}
                self.store.orders.setdefault(customer["phone"], []).append(order)
        return 200, {"checkoutUrl": f"https://store.example/api/mobile/checkout?cart={cart_id}"}


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the store's HTTP API (not the real server).")
    parser.add_argument("--port", type=int, default=8765, help="port to listen on (0 = any free port)")
    parser.add_argument("--data", default=DATA_FILE, help="catalog/gold-price JSON file")
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.store = Store(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log(f"listening on http://127.0.0.1:{server.server_port}")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
