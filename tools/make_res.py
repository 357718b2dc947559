#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources/res/ (run from anywhere).

Pictures are blank placeholders, one flat colour each. The data files are in the formats the game
reads: table.cdb (GameCanvas.loadTables), the .dat animations (FrameData.load), font.ssf
(BitmapFont) and music/title.mid. Running it again remakes the same bytes.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "res")


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


# ---- pictures ----

def png(w, h, rgba):
    """A w x h PNG of one colour (r, g, b, a)."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    row = b"\0" + bytes(rgba) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))


PICTURES = {
    "logo.png": (200, 120, (255, 255, 255, 255)),
    "logo1.png": (200, 120, (230, 230, 230, 255)),
    "cover.png": (240, 320, (20, 30, 60, 255)),
    "menuBack.png": (240, 320, (30, 30, 40, 255)),
    "about.png": (230, 60, (70, 70, 110, 255)),
    "help.png": (230, 200, (70, 110, 70, 255)),
    "hs.png": (230, 150, (110, 70, 70, 255)),
    "arrow.png": (36, 9, (255, 200, 0, 255)),
    "button.png": (40, 16, (90, 90, 90, 255)),
    "loadingBar0.png": (80, 10, (120, 120, 120, 255)),
    "loadingBar1.png": (4, 6, (255, 160, 0, 255)),
    "loadingCar.png": (77, 30, (200, 40, 40, 255)),
    "num.png": (80, 12, (255, 255, 255, 255)),
    "comma.png": (3, 3, (255, 255, 255, 255)),
    "ball.png": (12, 12, (220, 220, 230, 255)),
    "car0.png": (24, 24, (200, 40, 40, 255)),
    "car1.png": (24, 24, (40, 40, 200, 255)),
    "25.png": (40, 14, (255, 255, 255, 128)),
    "display.png": (176, 32, (255, 120, 0, 255)),
    # table pictures named by table.cdb
    "table.png": (240, 420, (10, 60, 40, 255)),
    "left.png": (40, 14, (230, 230, 230, 255)),
    "right.png": (40, 14, (230, 230, 230, 255)),
    "ramp.png": (20, 110, (80, 80, 160, 128)),
    "lamp.png": (8, 8, (255, 220, 0, 255)),
    "light.png": (8, 8, (0, 200, 255, 255)),
}


# ---- .dat animations (FrameData.load) ----

def dat(cells, frames, anims):
    """cells: (x, y, w, h); frames: lists of (cell, flip, dx, dy); anims: lists of frame numbers."""
    out = struct.pack(">HH", 0, len(anims)) + struct.pack(">H", len(cells))
    for c in cells:
        out += struct.pack(">BBBB", *c)
    out += struct.pack(">H", len(frames))
    for refs in frames:
        out += struct.pack(">BB", 0, len(refs))
        for cell, flip, dx, dy in refs:
            out += struct.pack(">BBbb", cell, flip, dx, dy)
        out += b"\0" * 8
    out += struct.pack(">H", len(anims))
    for steps in anims:
        out += struct.pack(">BB", 2 + 2 * len(steps), len(steps))
        for frame in steps:
            out += struct.pack(">BB", frame, 1)
        out += b"\0"
    return out


def ball_dat():
    # anim 0 the ball, 1 capture, 2 release, 3 unused, 4 launcher at rest, 5 launcher rising
    return dat([(0, 0, 12, 12)], [[(0, 0, 0, 0)]],
               [[0], [0] * 20, [0] * 20, [0], [0], [0] * 10])


def display_dat():
    # cell 0 a panel centred on x 120, cell 1 a car, cell 2 the whole strip, cell 3 a blast
    cells = [(0, 0, 60, 20), (0, 0, 16, 10), (0, 0, 176, 27), (0, 0, 20, 20)]
    frames = [[(0, 0, -30, 4)], [(1, 0, 0, 0)], [(2, 0, -88, 0)], [(3, 0, 0, 0)]]
    anims = [[0] * 20 for _ in range(30)]
    for a in (25, 26, 27, 28, 29):
        anims[a] = [1]
    return dat(cells, frames, anims)


def single_dat(cell, dx, dy, steps):
    return dat([cell], [[(0, 0, dx, dy)]], [[0] * steps])


# ---- font.ssf (BitmapFont) ----

def font_ssf():
    out = struct.pack(">bB", 1, 1) + struct.pack(">BBBBbb", 0, 0, 6, 9, 0, 0)
    out += struct.pack(">BbBB", 3, 1, 9, 4)
    chars = list(range(33, 127))
    out += struct.pack(">B", len(chars))
    for c in chars:
        out += struct.pack(">HBB", c, 1, 0)
    return out + png(6, 9, (255, 255, 255, 255))


# ---- music/title.mid ----

def midi():
    notes = [60, 64, 67, 72, 67, 64]
    track = b""
    for n in notes:
        track += b"\x00\x90" + bytes([n, 100]) + b"\x60\x80" + bytes([n, 0])
    track += b"\x00\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


# ---- table.cdb (GameCanvas.loadTables, readSection, readActions) ----

def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def bytes_op(op, *values):
    """An entry whose data is byte[1][n]."""
    return (op, 0, [list(values)])


def ints_op(op, *rows):
    """An entry whose data is int[rows][cols], stored as readInt."""
    return (op, 2, [list(r) for r in rows])


def none_op(op):
    """An entry with no data (type 4)."""
    return (op, 4, None)


def action_list(entries):
    if not entries:
        return struct.pack(">b", 0)
    out = struct.pack(">b", len(entries))
    for key, kind, rows in entries:
        out += struct.pack(">bb", key, kind)
        if kind == 4:
            continue
        out += struct.pack(">bb", len(rows), len(rows[0]))
        for r in rows:
            for v in r:
                out += struct.pack(">b", v) if kind == 0 else struct.pack(">i", v)
    return out


def section(hit=(), tick=()):
    """Events per trigger (hit, tick, never); an event is (actions, conditions)."""
    out = b""
    for events in (hit, tick, ()):
        out += struct.pack(">h", len(events))
        for actions, conditions in events:
            out += action_list(actions) + action_list(conditions)
    return out


SOLID, SENSOR = "1", "-1"


def segment(body_id, a, b, events=b"", minimum=SOLID, solid=0):
    return (struct.pack(">ib", body_id, 0) + struct.pack(">hhhh", a[0], a[1], b[0], b[1])
            + struct.pack(">b", 0) + utf(minimum) + utf("1") + struct.pack(">b", solid)
            + (events or section()))


def circle(body_id, centre, diameter, events=b"", minimum=SOLID, solid=1):
    return (struct.pack(">ib", body_id, 1) + struct.pack(">hhh", centre[0], centre[1], diameter)
            + struct.pack(">b", 0) + utf(minimum) + utf("1") + struct.pack(">b", solid)
            + (events or section()))


def switch(body_id, a, b, side):
    return (struct.pack(">ib", body_id, 0) + struct.pack(">hhhh", a[0], a[1], b[0], b[1])
            + struct.pack(">bb", 1, side) + section())


def rail_entrance(body_id, a, b, path_id):
    return (struct.pack(">ib", body_id, 0) + struct.pack(">hhhh", a[0], a[1], b[0], b[1])
            + struct.pack(">b", 2) + utf(str(path_id)) + section())


def entity(entity_id, image, layer, x, y, bodies):
    return struct.pack(">ibbhhb", entity_id, image, layer, x, y, len(bodies)) + b"".join(bodies)


RAIL = 500
PLAY = 1   # display script of the lane: score, then title 1
DISPLAY = -1470348462
HOLD = [-2, -1, -1, 0, -1500, 0]


def display_scripts():
    scripts = [[] for _ in range(47)]
    scripts[5] = [bytes_op(23, 1, 20)]
    scripts[PLAY] = [bytes_op(27, 100), bytes_op(24, 1, 40)]
    for k in (0, 4, 12, 46):
        scripts[k] = [bytes_op(27, -1)]
    for k in (6, 10, 14, 22, 26):
        scripts[k] = [bytes_op(25, 60), bytes_op(27, 40)]
    scripts[7] = [bytes_op(24, 2, 20)]
    scripts[16] = [bytes_op(27, 60)]
    scripts[20] = [bytes_op(24, 3, 30)]
    return section(hit=[(s, []) for s in scripts])


def table_cdb():
    images = [(1, "table.png"), (5, "left.png"), (4, "right.png"), (0, "lamp.png"), (10, "light.png"),
              (1, "ramp.png")]
    lane = section(hit=[([bytes_op(5, PLAY)], []),
                        ([bytes_op(0, 0)], [bytes_op(21, -1)])])
    table = [
        # outer walls, the shooter lane and the inlanes; every wall meets both levels
        segment(1001, (3, 140), (3, 400)),
        segment(1002, (3, 140), (60, 100)),
        segment(1003, (60, 100), (180, 100)),
        segment(1004, (180, 100), (236, 150)),
        segment(1005, (236, 150), (236, 470)),
        segment(1006, (216, 250), (216, 470)),
        segment(1007, (196, 190), (236, 230)),
        segment(1008, (216, 460), (236, 460), minimum="3"),
        segment(1009, (3, 400), (68, 432)),
        segment(1010, (216, 400), (172, 432)),
        # the lane sensor above the start: the first launch reaches the first city
        segment(1011, (216, 380), (236, 380), lane, minimum=SENSOR),
        # scoring objects
        circle(1012, (150, 250), 30, section(hit=[([ints_op(2, [100])], [])])),
        circle(1013, (100, 210), 12, section(hit=[([bytes_op(0, 0), ints_op(2, [500])], [])])),
        circle(1014, (60, 220), 12, section(hit=[([bytes_op(0, 3), bytes_op(33, -1)], [])])),
        circle(1015, (190, 290), 12, section(hit=[([none_op(31), none_op(32), none_op(38), none_op(39)], [])])),
        circle(1016, (120, 170), 12, section(hit=[([none_op(37)], [])])),
        # kick-out holes: one holds the ball, one starts the race and one the roulette
        circle(-1669908746, (120, 320), 12, section(hit=[([ints_op(17, HOLD + [60])], [])]), SENSOR, 0),
        circle(-1981960918, (70, 300), 12, section(hit=[([ints_op(17, HOLD + [0]), bytes_op(35, 0)], [])]),
               SENSOR, 0),
        circle(-1698465452, (165, 330), 12, section(hit=[([ints_op(17, HOLD + [0]), bytes_op(35, 1)], [])]),
               SENSOR, 0),
        circle(-1263613789, (200, 120), 12, b"", SENSOR, 0),
        # widgets the code changes without looking, kept off the table
        circle(1770107767, (-60, 100), 4),
        circle(1075489242, (-60, 120), 4),
        circle(742612779, (-60, 140), 4),
        circle(-211813308, (-60, 160), 4),
        circle(-1526098391, (-60, 180), 4),
        # a timed mission ends when its time is up
        circle(1017, (-60, 200), 4, section(tick=[(
            [bytes_op(20, 0), ints_op(7, [-1, 0]), bytes_op(5, PLAY)],
            [bytes_op(19, 0), ints_op(11, [0, -1])])])),
        circle(DISPLAY, (-60, 220), 4, display_scripts()),
    ]
    ramp = [
        segment(2001, (26, 170), (26, 290), solid=1),
        segment(2002, (46, 170), (46, 290), solid=1),
        switch(2003, (26, 296), (46, 296), 1),
        switch(2004, (26, 284), (46, 284), 0),
        rail_entrance(2005, (26, 185), (46, 185), RAIL),
    ]
    entities = [
        entity(100, 0, 0, 0, 0, table),
        entity(101, 1, 0, 68, 430, [segment(3001, (68, 432), (108, 446))]),
        entity(102, 2, 0, 132, 430, [segment(3002, (172, 432), (132, 446))]),
        entity(103, 5, 1, 26, 170, ramp),
    ]
    lamps = [41842300, -2129484401, -1975016202, -1772968300, 1610963651, 1860627295, 824485276,
             1555059781, -342701976, -932629294]
    for i, lamp in enumerate(lamps):
        entities.append(entity(lamp, 3, 0, 60 + 12 * i, 140, []))
    lights = [-308403130, 1190095261, -1165111511, -286470785, -735833243, -330242164, -1415672893,
              -2021585952, 224405452, -1075242311, 374524773, -690211188, 1172781069, -2101708451,
              -1794722448, 490866399, -819889847]
    for i, light in enumerate(lights):
        entities.append(entity(light, 4, 0, 6 + 13 * i, 480, []))
    bodies = len(table) + 2 + len(ramp)
    out = struct.pack(">i", bodies) + struct.pack(">h", len(images))
    for kind, name in images:
        out += struct.pack(">b", kind) + utf(name)
    out += struct.pack(">h", len(entities)) + b"".join(entities)
    # the rail from the top of the ramp, over the top, back down on the right
    points = [(36, 185), (36, 130), (80, 112), (160, 112), (200, 140), (190, 180)]
    out += struct.pack(">h", 1) + struct.pack(">ibb", RAIL, 0, 0)
    out += b"".join(utf("-1") for _ in range(8)) + section()
    out += struct.pack(">i", len(points)) + b"".join(struct.pack(">hh", x, y) for x, y in points)
    return out


def main():
    for name, (w, h, colour) in sorted(PICTURES.items()):
        write(name, png(w, h, colour))
    write("font.ssf", font_ssf())
    write("ball.dat", ball_dat())
    write("display.dat", display_dat())
    write("loadingCar.dat", single_dat((0, 0, 77, 30), 0, 0, 1))
    write("blast.dat", single_dat((0, 0, 20, 20), -10, 0, 8))
    write("raceBack.dat", dat([(0, 0, 176, 27)], [[(0, 0, -88, 0)]], [[0]]))
    write("music/title.mid", midi())
    write("table.cdb", table_cdb())


if __name__ == "__main__":
    main()
