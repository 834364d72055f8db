# Writes values/public.xml so that aapt gives every resource that R.java names, and that the res
# folders define, the id R.java holds; each id of R.id is defined here too.
import os, re, sys
from xml.etree import ElementTree

r_java, out, dirs = sys.argv[1], sys.argv[2], [a for a in sys.argv[3:] if a != '-S']
ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+) = (0x7f[0-9a-fA-F]{6});', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)
defined = {}
for d in dirs:
    if not os.path.isdir(d) or 'gen-res' in d:
        continue
    for sub in os.listdir(d):
        kind = sub.split('-')[0]
        for f in os.listdir(os.path.join(d, sub)):
            path = os.path.join(d, sub, f)
            if kind != 'values':
                defined[(kind, f.split('.')[0])] = f.split('.')[0]
                continue
            if not f.endswith('.xml'):
                continue
            for el in ElementTree.parse(path).getroot().iter():
                name = el.get('name')
                if not name or el.tag in ('resources', 'eat-comment', 'enum', 'flag'):
                    continue
                if el.tag == 'declare-styleable':
                    continue
                t = el.get('type') if el.tag == 'item' else {'string-array': 'array', 'integer-array': 'array'}.get(el.tag, el.tag)
                if name.startswith('android:') or t is None:
                    continue
                defined[(t, name.replace('.', '_'))] = name
with open(out, 'w', encoding='utf-8') as w:
    w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(ids.items()):
        if t == 'id':
            w.write('    <item type="id" name="%s"/>\n' % n)
        if t == 'id' or (t, n) in defined:
            w.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, defined.get((t, n), n), v))
    w.write('</resources>\n')
