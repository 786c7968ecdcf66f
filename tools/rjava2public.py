#!/usr/bin/env python3
"""Writes a public.xml that pins the resource ids of a hand-written R.java (quwensdk's) for aapt.

Usage: rjava2public.py R.java RES_DIR [RES_DIR ...] OUT.xml
Only names that some RES_DIR defines are pinned (aapt refuses a pinned name without a resource);
every pinned id also gets an <item type="id"> so that ids made only by @+id in layouts count as defined.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

FIELD = re.compile(r'public static final int (\w+)\s*=\s*(-?\w+);')
CLASS = re.compile(r'public static final class (\w+)')
VALUE_TAGS = {"string-array": "array", "integer-array": "array", "array": "array", "declare-styleable": None}


def read_r(path):
    fields, kind = [], None
    for line in open(path, encoding="utf-8"):
        m = CLASS.search(line)
        if m:
            kind = m.group(1)
            continue
        m = FIELD.search(line)
        if m and kind and kind != "styleable":
            fields.append((kind, m.group(1), int(m.group(2), 0)))
    return fields


def key(name):
    return name.replace(".", "_").replace("-", "_")


def defined(res_dirs):
    found = {}
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for sub in os.listdir(res):
            kind = sub.split("-")[0]
            folder = os.path.join(res, sub)
            for fname in os.listdir(folder):
                path = os.path.join(folder, fname)
                if kind != "values":
                    found[(kind, key(fname.split(".")[0]))] = fname.split(".")[0]
                if fname.endswith(".xml"):
                    text = open(path, encoding="utf-8").read()
                    for m in re.finditer(r'@\+id/([\w.]+)', text):
                        found[("id", key(m.group(1)))] = m.group(1)
                    if kind == "values":
                        scan_values(ET.fromstring(text), found)
    return found


def scan_values(root, found):
    for el in root:
        tag, name = el.tag, el.get("name")
        if name is None:
            continue
        if tag == "declare-styleable":
            for attr in el.findall("attr"):
                found[("attr", key(attr.get("name")))] = attr.get("name")
                for val in attr:
                    if val.get("name"):
                        found[("id", key(val.get("name")))] = val.get("name")
            continue
        if tag == "item":
            tag = el.get("type")
        elif tag in VALUE_TAGS:
            tag = VALUE_TAGS[tag]
        elif tag == "attr":
            for val in el:
                if val.get("name"):
                    found[("id", key(val.get("name")))] = val.get("name")
        found[(tag, key(name))] = name


def main():
    rjava, res_dirs, out = sys.argv[1], sys.argv[2:-1], sys.argv[-1]
    found = defined(res_dirs)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for kind, name, value in read_r(rjava):
        real = found.get((kind, name))
        if kind == "id":
            lines.append('  <item type="id" name="%s"/>' % (real or name))
            real = real or name
        if real is not None:
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, value))
    lines.append("</resources>")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main()
