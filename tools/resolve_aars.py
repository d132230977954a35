#!/usr/bin/env python3
"""Dev-time helper (not used by the build): flatten an Android dependency graph the way
Gradle would (Gradle module metadata, max version wins, dependencyConstraints, KMP
'available-at' redirects to -android/-jvm), and print Maven <dependency> entries with
type aar/jar and wildcard exclusions. Usage: resolve_aars.py G:A:V [G:A:V ...]"""
import json, os, re, subprocess, sys, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor
REPO = os.path.expanduser('~/.m2/repository')
def path(g, a, v, ext): return f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"
TRIED = set()
def fetch(gav_ext):
    g, a, v, ext = gav_ext
    p = path(g, a, v, ext)
    if os.path.exists(p) or gav_ext in TRIED: return
    TRIED.add(gav_ext)
    subprocess.run(['mvn', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:{ext}', '-Dtransitive=false'],
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, cwd=__import__('tempfile').gettempdir())
def fetch_all(items):
    with ThreadPoolExecutor(8) as ex: list(ex.map(fetch, items))
def vkey(v):
    out = []
    for part in re.split(r'[.\-]', v):
        if part.isdigit(): out.append((2, int(part), ''))
        else:
            m = re.match(r'(alpha|beta|rc)(\d*)', part.lower())
            q = {'alpha': 0, 'beta': 1, 'rc': 1.5}.get(m.group(1), 0) if m else 0.5
            out.append((0 if m else 1, q, part))
    return out
def vmax(a, b):
    if a is None: return b
    if b is None: return a
    return a if vkey(a) >= vkey(b) else b
def clean(v):
    if v is None: return None
    return v.strip('[]()').split(',')[0] or None
PLAT = ['androidJvm', 'jvm']
def pick_variant(mod):
    cands = []
    for var in mod.get('variants', []):
        at = var.get('attributes', {})
        if at.get('org.gradle.usage') != 'java-runtime': continue
        if at.get('org.gradle.category', 'library') != 'library': continue
        if 'org.gradle.docstype' in at: continue
        pt = at.get('org.jetbrains.kotlin.platform.type')
        if pt not in (None, 'androidJvm', 'jvm'): continue
        bt = at.get('com.android.build.api.attributes.BuildTypeAttr')
        if bt not in (None, 'release'): continue
        score = {'androidJvm': 0, None: 1, 'jvm': 2}[pt]
        cands.append((score, var))
    cands.sort(key=lambda x: x[0])
    return cands[0][1] if cands else None
def info(g, a, v):
    """-> (kind, deps[(g,a,v)], constraints[(g,a,v)], redirect (g,a,v) or None)"""
    mp = path(g, a, v, 'module')
    if os.path.exists(mp):
        mod = json.load(open(mp))
        var = pick_variant(mod)
        if var is not None:
            if 'available-at' in var:
                t = var['available-at']; return ('redirect', [], [], (t['group'], t['module'], t['version']))
            deps, cons = [], []
            for d in var.get('dependencies', []):
                if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'): continue
                vv = d.get('version', {}); ver = vv.get('strictly') or vv.get('requires') or vv.get('prefers')
                if ver: deps.append((d['group'], d['module'], clean(ver)))
            for d in var.get('dependencyConstraints', []):
                vv = d.get('version', {}); ver = vv.get('strictly') or vv.get('requires') or vv.get('prefers')
                if ver: cons.append((d['group'], d['module'], clean(ver)))
            files = var.get('files', [])
            kind = 'aar' if any(f['url'].endswith('.aar') for f in files) else ('jar' if files else 'none')
            return (kind, deps, cons, None)
    pp = path(g, a, v, 'pom')
    if not os.path.exists(pp): return ('missing', [], [], None)
    ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
    root = ET.parse(pp).getroot()
    pk = root.find('m:packaging', ns); kind = pk.text if pk is not None else 'jar'
    if kind == 'bundle': kind = 'jar'
    deps = []
    for d in root.findall('m:dependencies/m:dependency', ns):
        sc = d.find('m:scope', ns); sc = sc.text if sc is not None else 'compile'
        op = d.find('m:optional', ns)
        if sc not in ('compile', 'runtime') or (op is not None and op.text == 'true'): continue
        ver = d.find('m:version', ns)
        if ver is None: continue
        deps.append((d.find('m:groupId', ns).text, d.find('m:artifactId', ns).text, clean(ver.text)))
    return (kind, deps, [], None)
roots = [tuple(x.split(':')) for x in sys.argv[1:]]
selected = {}
for g, a, v in roots: selected[(g, a)] = vmax(selected.get((g, a)), v)
while True:
    want, cons, kinds, seen = dict(selected), {}, {}, set()
    frontier = [(g, a) for g, a, _ in roots]
    while frontier:
        fetch_all([(g, a, want[(g, a)], e) for g, a in frontier for e in ('module', 'pom')])
        nxt = []
        for g, a in frontier:
            if (g, a) in seen: continue
            seen.add((g, a)); v = want[(g, a)]
            kind, deps, cs, red = info(g, a, v)
            if red:
                deps = [red]; kind = 'redirect'
            kinds[(g, a)] = kind
            for dg, da, dv in deps:
                want[(dg, da)] = vmax(want.get((dg, da)), dv)
                if (dg, da) not in seen: nxt.append((dg, da))
            for cg, ca, cv in cs: cons[(cg, ca)] = vmax(cons.get((cg, ca)), cv)
        frontier = list(dict.fromkeys(nxt))
    new = {ga: vmax(want[ga], cons.get(ga)) for ga in seen}
    if new == selected: break
    selected = new
for (g, a), v in sorted(selected.items()):
    k = kinds.get((g, a))
    if k in ('redirect', 'none'): continue
    print(f"{g}:{a}:{v}:{k}")
