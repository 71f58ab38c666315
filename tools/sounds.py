#!/usr/bin/env python3
"""Writes the game's sound data into src/main/assets: the MIME table `mime` and the archive `snd`.

Track 0 is a short MIDI tune (MIME 0, "audio/midi"); tracks 1-4 are short WAV tones of different
pitch (MIME 1, "audio/x-wav"): card played, card drawn, last-card call, round over.
Formats: GameCanvas.loadStringTable (u8 count, then u8 length + UTF-8 each) and
GameCanvas.selectResource (little-endian u16 entry count, u16 file count 1, u16 first entry 0,
u32 absolute offsets, then per entry a flag byte, here the MIME index, and the raw payload).

Run from the project folder: python3 tools/sounds.py
"""
import math, struct

def midi(notes, ticks=96):
    events = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0\x00'  # 500000 us per beat; piano
    for note in notes:
        events += bytes([0, 0x90, note, 100, ticks, 0x80, note, 0])
    events += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, ticks)
            + b'MTrk' + struct.pack('>I', len(events)) + events)

def wav(freq, seconds, rate=8000):
    n = int(rate * seconds)
    data = bytes(int(128 + 90 * math.sin(2 * math.pi * freq * i / rate) * (1 - i / n)) for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', n) + data)

def archive(entries):
    offset = 6 + 4 * (len(entries) + 1)
    offsets = []
    for mime, payload in entries:
        offsets.append(offset)
        offset += 1 + len(payload)
    offsets.append(offset)
    return (struct.pack('<HHH', len(entries), 1, 0) + struct.pack('<%dI' % len(offsets), *offsets)
            + b''.join(bytes([mime]) + payload for mime, payload in entries))

mimes = ['audio/midi', 'audio/x-wav']
with open('src/main/assets/mime', 'wb') as f:
    f.write(bytes([len(mimes)]) + b''.join(bytes([len(m)]) + m.encode() for m in mimes))
with open('src/main/assets/snd', 'wb') as f:
    f.write(archive([(0, midi([60, 64, 67, 72, 67, 64, 65, 62, 60])),
                     (1, wav(880, 0.12)), (1, wav(660, 0.12)), (1, wav(1320, 0.25)), (1, wav(440, 0.5))]))
