#!/usr/bin/env python3
"""Glide 3.7.0 is compiled against android.support.v4.app.Fragment*; this writes the classes that
name it into a class folder (ahead of the jar) with those names pointed at androidx.fragment.app.
Only the constant pool's UTF-8 entries change. Arguments: Glide's jar, output folder."""
import os, struct, sys, zipfile

OLD, NEW = b"android/support/v4/app/Fragment", b"androidx/fragment/app/Fragment"
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def relink(data):
    out, count, i, n = bytearray(data[:10]), struct.unpack(">H", data[8:10])[0], 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            size = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + size].replace(OLD, NEW)
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + size
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


with zipfile.ZipFile(sys.argv[1]) as jar:
    for name in jar.namelist():
        data = jar.read(name)
        if name.endswith(".class") and OLD in data:
            path = os.path.join(sys.argv[2], name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(relink(data))
