#!/usr/bin/env python3
"""Writes the launcher's placeholder art into src/main/res/drawable: one solid shape each.

Run from the project folder: python3 tools/placeholders.py
"""
import struct, zlib

def png(path, w, h, rgba_at):
    rows = b''.join(b'\0' + b''.join(struct.pack('4B', *rgba_at(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def rect(rgb):
    return lambda x, y: rgb + (255,)

def circle(rgb, w, h):
    r = min(w, h) / 2.0
    return lambda x, y: rgb + (255,) if (x + 0.5 - w / 2.0) ** 2 + (y + 0.5 - h / 2.0) ** 2 <= r * r else (0, 0, 0, 0)

out = 'src/main/res/drawable/'
png(out + 'background_sms.png', 8, 8, rect((16, 40, 64)))
png(out + 'button_background_enabled.png', 8, 8, rect((30, 90, 168)))
png(out + 'button_background_disabled.png', 8, 8, rect((96, 96, 96)))
png(out + 'operator_logo.png', 240, 120, rect((200, 40, 40)))
png(out + 'solsatra_logo.png', 240, 120, rect((40, 150, 70)))
png(out + 'glclub_logo.png', 96, 96, circle((230, 180, 30), 96, 96))
