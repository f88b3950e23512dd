#!/usr/bin/env python3
"""Makes the boom text backgrounds' catalogue (stubs/content/boomtext): for each background a
two-frame animated GIF (two solid colours) of 680x340, the size the boom text sends, in
backgrounds/, and its 48x24 thumbnail of the same name in thumbs/.
Run from this folder: python3 make_backgrounds.py"""
import sys

sys.path.insert(0, "../giphy")
from make_gifs import gif

BACKGROUNDS = {
    "ocean": (0x0288D1, 0x26C6DA),
    "sunset": (0xFF7043, 0xFFCA28),
    "meadow": (0x388E3C, 0x9CCC65),
}

for name, colours in BACKGROUNDS.items():
    for folder, w, h in (("backgrounds", 680, 340), ("thumbs", 48, 24)):
        with open(f"{folder}/{name}.gif", "wb") as f:
            f.write(gif(colours, w, h))
