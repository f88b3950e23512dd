#!/usr/bin/env python3
"""Makes the GIF API stand-in's catalogue (stubs/content/giphy): for each item a tiny two-frame
animated GIF (two solid colours) and a JSON file with its title, tags and trending rank.
Run from this folder: python3 make_gifs.py"""
import json
import struct

W, H = 48, 32

ITEMS = {
    "gifs": [
        ("happy_sun", "Happy sun", ["happy", "sun", "smile", "great"], 5, (0xFFC107, 0xFF9800)),
        ("party_balloons", "Party balloons", ["party", "dance", "happy", "celebrate"], 4, (0xE91E63, 0x9C27B0)),
        ("sleepy_moon", "Sleepy moon", ["sleepy", "night", "moon", "bored"], 3, (0x3F51B5, 0x1A237E)),
        ("clap_hands", "Clapping hands", ["clap", "bravo", "great", "win", "amazing"], 2, (0x4CAF50, 0x8BC34A)),
        ("sad_rain", "Sad rain", ["sad", "rain", "sorry"], 1, (0x607D8B, 0x90A4AE)),
    ],
    "stickers": [
        ("heart", "Heart", ["kiss", "love", "hugs", "aww"], 3, (0xF44336, 0xFFCDD2)),
        ("star", "Star", ["win", "amazing", "cool", "great"], 2, (0xFFEB3B, 0xFFF59D)),
        ("thumbs_up", "Thumbs up", ["yes", "cool", "great"], 1, (0x00BCD4, 0xB2EBF2)),
    ],
}


def lzw(indices, min_size):
    """GIF LZW data of the pixel indices, in sub-blocks."""
    clear, end = 1 << min_size, (1 << min_size) + 1
    table = {(i,): i for i in range(clear)}
    size, nxt = min_size + 1, end + 1
    out, bits, nbits = bytearray(), 0, 0

    def put(code):
        nonlocal bits, nbits
        bits |= code << nbits
        nbits += size
        while nbits >= 8:
            out.append(bits & 0xFF)
            bits >>= 8
            nbits -= 8

    put(clear)
    w = ()
    for i in indices:
        wc = w + (i,)
        if wc in table:
            w = wc
            continue
        put(table[w])
        if nxt < 4096:
            table[wc] = nxt
            nxt += 1
            if nxt > (1 << size) and size < 12:
                size += 1
        w = (i,)
    put(table[w])
    put(end)
    if nbits:
        out.append(bits & 0xFF)
    blocks = bytearray()
    for k in range(0, len(out), 255):
        chunk = out[k:k + 255]
        blocks += bytes([len(chunk)]) + chunk
    return bytes([min_size]) + bytes(blocks) + b"\x00"


def gif(colours, w=W, h=H):
    palette = b"".join(c.to_bytes(3, "big") for c in colours) + b"\x00" * 6
    data = b"GIF89a" + struct.pack("<HHBBB", w, h, 0xF1, 0, 0) + palette
    data += b"\x21\xFF\x0BNETSCAPE2.0\x03\x01\x00\x00\x00"
    for frame in range(2):
        data += b"\x21\xF9\x04\x00" + struct.pack("<H", 50) + b"\x00\x00"
        data += b"\x2C" + struct.pack("<HHHHB", 0, 0, w, h, 0)
        data += lzw([frame] * (w * h), 2)
    return data + b"\x3B"


if __name__ == "__main__":
    for kind, items in ITEMS.items():
        for name, title, tags, rank, colours in items:
            with open(f"{kind}/{name}.gif", "wb") as f:
                f.write(gif(colours))
            with open(f"{kind}/{name}.json", "w") as f:
                json.dump({"title": title, "tags": tags, "rank": rank}, f)
                f.write("\n")
