#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that every resource defined under
src/main/res keeps the id that the committed src/main/java/com/TalsaRa/R.java gives it.
Run it after adding or removing a resource: python3 tools/pin_resource_ids.py"""
import os, re, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/TalsaRa/R.java")
GENERATED = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "plurals": "plurals", "drawable": "drawable", "fraction": "fraction"}


def committed_ids():
    ids, kind = {}, None
    for line in open(R_JAVA):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined():
    found, used_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind == "values":
                if name in GENERATED:
                    continue
                for el in ET.parse(path).getroot():
                    tag = el.tag
                    if tag == "item":
                        found.add((el.get("type"), el.get("name")))
                    elif tag == "declare-styleable":
                        for attr in el.findall("attr"):
                            if ":" not in attr.get("name"):
                                found.add(("attr", attr.get("name")))
                    elif tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], el.get("name")))
                continue
            found.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                used_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
    return found, used_ids


def main():
    ids = committed_ids()
    found, used_ids = defined()
    declared = sorted(n for n in used_ids if ("id", n) in ids)
    found.update(("id", n) for n in declared)
    values = os.path.join(RES, "values")
    with open(os.path.join(values, "ids.xml"), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin_resource_ids.py -->\n<resources>\n')
        for n in declared:
            out.write('    <item type="id" name="%s"/>\n' % n)
        out.write("</resources>\n")
    with open(os.path.join(values, "public.xml"), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin_resource_ids.py -->\n<resources>\n')
        for kind, name in sorted(found, key=lambda k: ids.get(k, 0)):
            if (kind, name) in ids:
                out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[(kind, name)]))
        out.write("</resources>\n")


if __name__ == "__main__":
    main()
