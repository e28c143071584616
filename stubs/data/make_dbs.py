#!/usr/bin/env python3
"""Makes the app's SQLite files from the small transit data set in this folder (stubs/data).

  src/main/assets/FenraLorBundleDB.db   bundled schedule DB, user_version 68 (stops with since_version <= 68)
  src/main/assets/stop_shapes.sqlite    shapes DB, user_version 1
  stubs/data/FenraLorDB.zip             the schedule DB the stand-in server hands out: one entry FenraLorDB.sqlite
                                        (R.string.db_name), user_version 69, with every stop (one stop more)

Run from the project root: python3 stubs/data/make_dbs.py
"""
import csv, os, sqlite3, zipfile

DATA = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(DATA))
DB_ENTRY = "FenraLorDB.sqlite"
BUNDLE_VERSION, SERVER_VERSION = 68, 69
RAIL_STOP_TYPE, BUS_STOP_TYPE = 1, 3


def rows(name):
    with open(os.path.join(DATA, name), newline="") as f:
        return list(csv.DictReader(f))


def minutes(hhmm):
    h, m = hhmm.split(":")
    return int(h) * 60 + int(m)


def schedule_db(path, version):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE stops (_id INTEGER PRIMARY KEY, stop_code TEXT, stop_name TEXT, stop_lat REAL, stop_lon REAL,
            row_first INTEGER, row_last INTEGER, stop_type INTEGER, location_type INTEGER);
        CREATE TABLE stop_parent_lookup (_id INTEGER PRIMARY KEY, stop_parent_id INTEGER, location_type INTEGER);
        CREATE TABLE amenities (_id INTEGER PRIMARY KEY, free_parking INTEGER, paid_parking INTEGER, parknride INTEGER,
            parking_spaces INTEGER, bike_lockers INTEGER, bike_racks INTEGER);
        CREATE TABLE routes (_id INTEGER PRIMARY KEY, route_short_name TEXT, route_long_name TEXT, route_desc TEXT,
            route_type INTEGER, route_color TEXT, route_text_color TEXT, route_url TEXT);
        CREATE TABLE trip_groups (_id INTEGER PRIMARY KEY, route_id INTEGER, row_first INTEGER, row_last INTEGER,
            stop_first_name TEXT, stop_last_name TEXT);
        CREATE TABLE stop_sequence (_id INTEGER PRIMARY KEY, stop_id INTEGER);
        CREATE TABLE stop_groups (_id INTEGER PRIMARY KEY, group_id INTEGER);
        CREATE TABLE trips (_id INTEGER PRIMARY KEY, route_id INTEGER, service_id INTEGER, headsign_id INTEGER,
            group_id INTEGER, row_first INTEGER, row_last INTEGER);
        CREATE TABLE key_headsign (_id INTEGER PRIMARY KEY, headsign_text TEXT);
        CREATE TABLE calendar (_id INTEGER PRIMARY KEY, service_id INTEGER, start_date TEXT, end_date TEXT,
            monday INTEGER, tuesday INTEGER, wednesday INTEGER, thursday INTEGER, friday INTEGER,
            saturday INTEGER, sunday INTEGER);
        CREATE TABLE calendar_dates (service_id INTEGER, date TEXT, exception_type INTEGER);
    """)
    # stop _ids follow the file order, so a stop keeps its _id in every version
    stops = [dict(s, _id=i + 1) for i, s in enumerate(rows("stops.csv"))]
    stops = [s for s in stops if int(s["since_version"]) <= version]
    by_code = {s["stop_code"]: s for s in stops}
    routes = rows("routes.csv")
    for r in routes:
        db.execute("INSERT INTO routes VALUES (?,?,?,?,?,?,?,?)", (int(r["route_id"]), r["short_name"], r["long_name"],
                   r["long_name"], int(r["route_type"]), r["color"], r["text_color"], ""))
    for c in rows("calendar.csv"):
        db.execute("INSERT INTO calendar VALUES (?,?,?,?,?,?,?,?,?,?,?)", (int(c["service_id"]), int(c["service_id"]),
                   c["start_date"], c["end_date"], c["monday"], c["tuesday"], c["wednesday"], c["thursday"],
                   c["friday"], c["saturday"], c["sunday"]))
    service = int(rows("calendar.csv")[0]["service_id"])

    # one trip group per route and direction: its stops in order (stops missing from this version are skipped)
    patterns = {}
    for p in rows("patterns.csv"):
        if p["stop_code"] in by_code:
            patterns.setdefault((p["route_id"], p["direction"]), []).append(p)
    groups, seq_id, headsigns = {}, 0, {}
    for gid, key in enumerate(sorted(patterns), 1):
        pat = patterns[key]
        first = seq_id + 1
        for p in pat:
            seq_id += 1
            db.execute("INSERT INTO stop_sequence VALUES (?,?)", (seq_id, by_code[p["stop_code"]]["_id"]))
        db.execute("INSERT INTO trip_groups VALUES (?,?,?,?,?,?)", (gid, int(key[0]), first, seq_id,
                   by_code[pat[0]["stop_code"]]["stop_name"], by_code[pat[-1]["stop_code"]]["stop_name"]))
        groups[key] = gid
        headsigns.setdefault(pat[0]["headsign"], len(headsigns) + 1)
    for text, hid in headsigns.items():
        db.execute("INSERT INTO key_headsign VALUES (?,?)", (hid, text))

    # stops, their parent lookup rows and the stop_groups rows naming the groups that serve them
    sg_id = 0
    for s in stops:
        kind = s["kind"]
        members = [s["stop_code"]] if kind != "station" else \
            [c["stop_code"] for c in stops if c["parent_code"] == s["stop_code"]]
        gids = sorted({groups[k] for k, pat in patterns.items() for p in pat if p["stop_code"] in members})
        first = sg_id + 1
        for gid in gids:
            sg_id += 1
            db.execute("INSERT INTO stop_groups VALUES (?,?)", (sg_id, gid))
        row_first, row_last = (first, sg_id) if gids else (0, 0)
        db.execute("INSERT INTO stops VALUES (?,?,?,?,?,?,?,?,?)", (s["_id"], s["stop_code"], s["stop_name"],
                   float(s["lat"]), float(s["lon"]), row_first, row_last,
                   BUS_STOP_TYPE if kind == "bus" else RAIL_STOP_TYPE, 0 if kind == "platform" else 1))
        if kind == "station":
            db.execute("INSERT INTO stop_parent_lookup VALUES (?,?,?)", (s["_id"], s["_id"], 2))
            db.execute("INSERT INTO amenities VALUES (?,?,?,?,?,?,?)", (s["_id"], 0, 0, 0, 0, 1, 1))
        elif kind == "platform":
            db.execute("INSERT INTO stop_parent_lookup VALUES (?,?,?)", (s["_id"], by_code[s["parent_code"]]["_id"], 0))

    # trips from the frequencies; stop_times<N> holds trips 256*N .. 256*N+255
    trip_id, st_id = 0, 0
    for f in rows("frequencies.csv"):
        key = (f["route_id"], f["direction"])
        pat = patterns[key]
        start = minutes(f["first"])
        while start <= minutes(f["last"]):
            trip_id += 1
            table = "stop_times%d" % (trip_id // 256)
            db.execute("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY, departure_time INTEGER)" % table)
            first = st_id + 1
            for p in pat:
                st_id += 1
                db.execute("INSERT INTO %s VALUES (?,?)" % table, (st_id, start + int(p["minutes"])))
            db.execute("INSERT INTO trips VALUES (?,?,?,?,?,?,?)", (trip_id, int(key[0]), service,
                       headsigns[pat[0]["headsign"]], groups[key], first, st_id))
            start += int(f["every_minutes"])
    db.execute("PRAGMA user_version = %d" % version)
    db.commit()
    db.execute("VACUUM")
    db.close()


def shapes_db(path):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE shape_color (shape_id TEXT, shape_color TEXT);
        CREATE TABLE shapes (shape_id TEXT, shape_pt_lat REAL, shape_pt_lon REAL, shape_pt_sequence INTEGER);
        CREATE TABLE poly_stops (_id INTEGER PRIMARY KEY, shape INTEGER, color TEXT, stop_lat REAL, stop_lon REAL,
            stop_name TEXT, stop_code TEXT);
    """)
    routes = {r["route_id"]: r for r in rows("routes.csv")}
    for r in routes.values():
        db.execute("INSERT INTO shape_color VALUES (?,?)", (r["route_id"], r["color"]))
    for p in sorted(rows("shapes.csv"), key=lambda p: (p["shape_id"], int(p["seq"]))):
        db.execute("INSERT INTO shapes VALUES (?,?,?,?)", (p["shape_id"], float(p["lat"]), float(p["lon"]), int(p["seq"])))
    # one route-stop icon per map stop: circle (0) for rail stations, rectangle (3) for bus stops
    stops = {s["stop_code"]: s for s in rows("stops.csv") if int(s["since_version"]) <= BUNDLE_VERSION}
    color = {}
    for p in rows("patterns.csv"):
        s = stops.get(p["stop_code"])
        if s:
            color.setdefault(s["parent_code"] or s["stop_code"], routes[p["route_id"]]["color"])
    n = 0
    for code, s in stops.items():
        if s["kind"] != "platform" and code in color:
            n += 1
            db.execute("INSERT INTO poly_stops VALUES (?,?,?,?,?,?,?)", (n, 0 if s["kind"] == "station" else 3,
                       color[code], float(s["lat"]), float(s["lon"]), s["stop_name"], code))
    db.execute("PRAGMA user_version = 1")
    db.commit()
    db.execute("VACUUM")
    db.close()


def main():
    assets = os.path.join(ROOT, "src", "main", "assets")
    schedule_db(os.path.join(assets, "FenraLorBundleDB.db"), BUNDLE_VERSION)
    shapes_db(os.path.join(assets, "stop_shapes.sqlite"))
    tmp = os.path.join(DATA, DB_ENTRY)
    schedule_db(tmp, SERVER_VERSION)
    with zipfile.ZipFile(os.path.join(DATA, "FenraLorDB.zip"), "w", zipfile.ZIP_DEFLATED) as z:
        info = zipfile.ZipInfo(DB_ENTRY, (2024, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        with open(tmp, "rb") as f:
            z.writestr(info, f.read())
    os.remove(tmp)


if __name__ == "__main__":
    main()
