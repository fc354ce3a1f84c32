#!/usr/bin/env python3
"""Writes the mock IMU assets that OSTMockIMU names (002_quaneno/src/main/assets/<name>.json): synthetic recordings
in the recorder's own file shape (RecordingData.PerceptionContents), 50 Hz (the six-minute walk 25 Hz), times in ms, values to three decimals."""
import gzip, json, math, os, random, sys

START = 1_700_000_000_000
out = os.path.join(os.path.dirname(__file__), "..", "002_quaneno", "src", "main", "assets")

def step(t, f):  # one vertical pulse per step
    return 2.5 * max(0.0, math.sin(2 * math.pi * f * t)) ** 3 - 0.4

def recording(name, seconds, acc, gyro=None, rot=None, steps=None, gap=None, HZ=50):
    rnd = random.Random(name)
    n = lambda s: rnd.gauss(0, s)
    r = lambda v: round(v, 3)
    ch = {k: [] for k in ("ACCELERATION", "GYROSCOPE", "ROTATION", "STEP_COUNTER")}
    for i in range(seconds * HZ):
        t = i / HZ
        if gap and gap[0] <= t < gap[1]:
            continue
        ms = round(t * 1000)
        ch["ACCELERATION"].append(dict(t=ms, **{k: r(v + n(0.05)) for k, v in zip("xyz", acc(t, n))}))
        if gyro:
            ch["GYROSCOPE"].append(dict(t=ms, **{k: r(v + n(0.02)) for k, v in zip("xyz", gyro(t))}))
        if rot:
            ch["ROTATION"].append(dict(t=ms, **{k: r(v) for k, v in zip("xyzw", rot(t))}))
        if steps and i % HZ == 0:
            ch["STEP_COUNTER"].append({"t": ms, "x": 1000.0 + int(steps * t)})
    body = {"version": 11, "startTime": START, "length": seconds * 1000,
            "channels": {k: {"events": v} for k, v in ch.items()}, "markers": []}
    text = json.dumps(body, separators=(",", ":"))
    open(os.path.join(out, name + ".json"), "w").write(text)
    print(f"{name}: {len(text)} bytes, {len(gzip.compress(text.encode()))} gzipped", file=sys.stderr)

walk = lambda f: lambda t, n: (0.3 * math.sin(math.pi * f * t), 0.2 * math.sin(2 * math.pi * f * t + 1), step(t, f))
sway = lambda f: lambda t: (0.4 * math.sin(math.pi * f * t), 0.2 * math.sin(2 * math.pi * f * t), 0.0)
still = lambda t, n: (0.05 * math.sin(0.6 * math.pi * t), 0.05 * math.cos(0.6 * math.pi * t), 0.0)

recording("success", 15, walk(1.8), sway(1.8), steps=1.8)
recording("dual_task_success", 15, walk(1.5), sway(1.5), steps=1.5)
recording("six_minute_walk_success", 360, walk(1.8), steps=1.8, HZ=25)
recording("error_short", 2, walk(1.8), sway(1.8), steps=1.8)
recording("error_static", 15, lambda t, n: (0, 0, 0), lambda t: (0, 0, 0))
# A walk that keeps turning (0.8 rad/s about the vertical axis).
recording("error_curvy", 15, walk(1.8), lambda t: (*sway(1.8)(t)[:2], 0.8), steps=1.8)
# A walk with the phone upside down (rotation of pi about x).
recording("error_position", 15, walk(1.8), sway(1.8), rot=lambda t: (1.0, 0.0, 0.0, 0.0), steps=1.8)
# Movement with no repeating cycle.
recording("error_no_cycle", 15, lambda t, n: (n(0.8), n(0.8), n(1.2)), lambda t: (0, 0, 0))
# A walk whose sensors drop out for six seconds.
recording("error_other", 20, walk(1.8), sway(1.8), steps=1.8, gap=(7, 13))
recording("balance_test", 20, still, lambda t: (0.03 * math.sin(0.6 * math.pi * t), 0, 0))
# Five sit-to-stand repetitions, one every six seconds: a rise and a sit, leaning forward each time.
sts = lambda t: math.sin(math.pi * (t % 6) / 1.5) if t % 6 < 3 else 0.0
recording("sts_success", 30, lambda t, n: (0, 0.6 * sts(t), 1.5 * sts(t)), lambda t: (1.0 * sts(t), 0, 0))
# Stand up, walk 3 m, turn, walk back, turn and sit.
tug_turn = lambda t: 1.6 if 5 <= t < 7 or 10 <= t < 12 else 0.0
recording("tug_success", 12, lambda t, n: walk(1.8)(t, n) if 2 <= t < 5 or 7 <= t < 10 else (0, 0, 1.5 * sts(t)),
          lambda t: (*sway(1.8)(t)[:2], tug_turn(t)), steps=1.0)
# The arm raised and lowered through 120 degrees, three times.
angle = lambda t: math.radians(60) * (1 - math.cos(2 * math.pi * t / 4))
recording("rom_success", 12, lambda t, n: (0, 0.5 * math.sin(2 * math.pi * t / 4), 0),
          lambda t: (math.radians(60) * 2 * math.pi / 4 * math.sin(2 * math.pi * t / 4), 0, 0),
          rot=lambda t: (math.sin(angle(t) / 2), 0.0, 0.0, math.cos(angle(t) / 2)))
