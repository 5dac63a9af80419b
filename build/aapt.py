#!/usr/bin/env python3
"""Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).

1. Unzips the AARs that maven-dependency-plugin copied to target/aar/{main,test}: main classes into
   target/classes, test ones into target/aar/test-classes; library res is filtered for aapt v1.
2. Packs two resource tables with Debian's aapt and the API-29 framework-res:
   the app (src/main/AndroidManifest.xml) and the jlota program (src/jlota/AndroidManifest.xml,
   whose res/own/layout/activity_main overrides the app's; src/jlota/res/shared goes into both tables). The committed R classes of
   com.vellenia.flylink and com.vellenia.jlota are pinned by res/values/public.xml and never written.
3. Writes the R classes of com.vellenia.net and com.vellenia.bkota_3435 (the project's own symbols)
   and of each AAR package (that AAR's symbols) with the app table's numbers.
4. Writes Robolectric's com/android/tools/test_config.properties for both programs.
Usage: aapt.py <basedir> <target>
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
OWN_R_PACKAGES = ['com.vellenia.net', 'com.vellenia.bkota_3435']
aapt_dir = os.path.join(target, 'aapt')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'r')


def unzip_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for n in jars:
            tmp = os.path.join(aapt_dir, 'tmp.jar')
            with open(tmp, 'wb') as f:
                f.write(z.read(n))
            with zipfile.ZipFile(tmp) as j:
                for m in j.namelist():
                    if m.startswith('META-INF') or m.endswith('/'):
                        continue
                    out = os.path.join(dest, m)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, 'wb') as f:
                        f.write(j.read(m))


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def filter_res(src, dest):
    """The seven rewrites aapt v1 with the API-29 framework needs (see shared build facts)."""
    macros = {}
    for f in glob.glob(os.path.join(src, 'values*', '*.xml')):
        for name, value in MACRO.findall(open(f, encoding='utf-8').read()):
            macros[name] = value.strip()
    for d in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) > 29:
            continue
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            out = os.path.join(dest, d, f)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            t = open(path, encoding='utf-8').read()
            t = MACRO.sub('', t)
            t = re.sub(r'@macro/([\w.]+)', lambda mm: macros.get(mm.group(1), mm.group(0)), t)
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
            t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'(<attr\s+[^>]*name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            t = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")', r'\1\2', t)
            if d.startswith('values'):
                t = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
            else:
                t = re.sub(r'"@id/', '"@+id/', t)
            open(out, 'w', encoding='utf-8').write(t)


def read_symbols(path):
    """R.txt lines: '<java type> <res type> <name> <value>'."""
    rows = []
    if os.path.exists(path):
        for line in open(path, encoding='utf-8'):
            parts = line.rstrip('\n').split(' ', 3)
            if len(parts) == 4:
                rows.append(tuple(parts))
    return rows


def own_symbols(res_dirs):
    """(type, name) of every resource that the project's own res dirs define."""
    found = set()
    for res in res_dirs:
        for d in os.listdir(res):
            kind = d.split('-')[0]
            for f in glob.glob(os.path.join(res, d, '*')):
                if kind == 'values':
                    for el in ET.parse(f).getroot():
                        name = el.get('name')
                        if name is None:
                            continue
                        tag = el.tag if el.tag != 'item' else el.get('type')
                        tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
                        if tag == 'public':
                            continue
                        found.add((tag, name.replace('.', '_')))
                        if tag == 'styleable':
                            for a in el.iter('attr'):
                                found.add(('attr', a.get('name')))
                else:
                    found.add((kind, os.path.basename(f).split('.')[0]))
                    if f.endswith('.xml'):
                        for i in re.findall(r'@\+id/(\w+)', open(f, encoding='utf-8').read()):
                            found.add(('id', i))
    return found


def write_r(package, rows, table):
    """An R class for package with the given symbol rows, numbered as in table ((type, name) -> row)."""
    by_type = {}
    for jt, rt, name, _ in rows:
        got = table.get((rt, name))
        if got is None:
            value = '{ }' if jt == 'int[]' else '0'
        else:
            value = got[3]
        by_type.setdefault(rt, {})[name] = (jt, value)
    out = ['package %s;' % package, '', 'public final class R {']
    for rt in sorted(by_type):
        out.append('    public static final class %s {' % rt)
        for name, (jt, value) in sorted(by_type[rt].items()):
            out.append('        public static %s %s = %s;' % (jt, name, value))
        out.append('    }')
    out.append('}')
    path = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write('\n'.join(out) + '\n')


def pin_types(lib_rows, dest):
    """aapt v1 needs type 0x01 to be attr or empty: pin one resource of every type that the committed
    R leaves unnumbered to a free type id from 0x02 up."""
    used = {}
    committed = open(os.path.join(base, 'src', 'main', 'java', 'com', 'vellenia', 'flylink', 'R.java')).read()
    for kind, body in re.findall(r'static final class (\w+) \{(.*?)\n    \}', committed, re.S):
        number = re.search(r'= (\d{6,});', body)
        if number:
            used[kind] = int(number.group(1)) >> 16 & 0xff
    first = {}
    for _, rt, name, _ in lib_rows:
        if rt != 'styleable':
            first.setdefault(rt, name)
    taken = set(used.values())
    free = (i for i in range(2, 0x40) if i not in taken)
    lines = []
    for rt in sorted(first):
        if rt not in used:
            lines.append('<public type="%s" name="%s" id="0x7f%02x0000"/>' % (rt, first[rt], next(free)))
    os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
    open(os.path.join(dest, 'values', 'public.xml'), 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))


def aapt(manifest, res_dirs, out_dir, assets=None):
    os.makedirs(os.path.join(out_dir, 'gen'), exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK]
    for r in res_dirs:
        cmd += ['-S', r]
    if assets and os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', os.path.join(out_dir, 'gen'), '--custom-package', 'aapt.scratch',
            '--output-text-symbols', out_dir, '-F', os.path.join(out_dir, 'resources.ap_')]
    subprocess.run(cmd, check=True)


def main():
    os.makedirs(aapt_dir, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    libs = []  # (package, filtered res dir, R.txt rows)
    for aar in sorted(glob.glob(os.path.join(target, 'aar', 'main', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        unzip_jars(aar, classes)
        dest = os.path.join(aapt_dir, 'lib', name)
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
            z.extractall(dest, [n for n in z.namelist() if n.startswith('res/') or n == 'R.txt'])
        rows = read_symbols(os.path.join(dest, 'R.txt'))
        res = os.path.join(dest, 'res')
        if os.path.isdir(res):
            filter_res(res, os.path.join(dest, 'filtered'))
        libs.append((package, os.path.join(dest, 'filtered') if os.path.isdir(res) else None, rows))
    for aar in glob.glob(os.path.join(target, 'aar', 'test', '*.aar')):
        unzip_jars(aar, os.path.join(target, 'aar', 'test-classes'))

    # most dependent first: what a library overrides must win over what it builds on
    order = ['com.google.android.material', 'androidx.constraintlayout.widget', 'androidx.appcompat']
    libs.sort(key=lambda lib: order.index(lib[0]) if lib[0] in order else len(order))
    lib_res = [r for _, r, _ in libs if r]
    lib_rows = [row for _, _, rows in libs for row in rows]

    own = [os.path.join(base, 'src', 'main', 'res'), os.path.join(base, 'src', 'jlota', 'res', 'shared')]
    own = [d for d in own if os.path.isdir(d)]
    types = os.path.join(aapt_dir, 'res-types')
    pin_types(lib_rows, types)
    aapt(os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), own + [types] + lib_res,
         os.path.join(aapt_dir, 'app'), os.path.join(base, 'src', 'main', 'assets'))
    jlota_manifest = os.path.join(base, 'src', 'jlota', 'AndroidManifest.xml')
    if os.path.exists(jlota_manifest):
        # jlota's activity_main takes the place of the app's (the first -S wins), which changes the ids that
        # layouts create (@+id) and their numbering: every id of the app table is declared and pinned to its
        # number, so that the library R classes (one class path) hold the right ids in both tables
        ids = os.path.join(aapt_dir, 'jlota-ids')
        os.makedirs(os.path.join(ids, 'values'), exist_ok=True)
        rows = [(name, value) for _, rt, name, value in read_symbols(os.path.join(aapt_dir, 'app', 'R.txt')) if rt == 'id']
        open(os.path.join(ids, 'values', 'ids.xml'), 'w').write('<resources>\n%s\n</resources>\n' % '\n'.join(
            '<item type="id" name="%s"/>\n<public type="id" name="%s" id="%s"/>' % (n, n, v) for n, v in rows))
        aapt(jlota_manifest, [os.path.join(base, 'src', 'jlota', 'res', 'own')] + own + [ids, types] + lib_res,
             os.path.join(aapt_dir, 'jlota'))

    table = {(rt, name): row for row in read_symbols(os.path.join(aapt_dir, 'app', 'R.txt'))
             for (_, rt, name, _) in [row]}
    shutil.rmtree(gen, ignore_errors=True)
    mine = own_symbols(own)
    own_rows = [row for key, row in table.items() if key in mine]
    for package in OWN_R_PACKAGES:
        write_r(package, own_rows, table)
    for package, _, rows in libs:
        if rows:
            write_r(package, rows, table)

    for program, manifest, package in [('app', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), 'com.vellenia.flylink'),
                                       ('jlota', jlota_manifest, 'com.vellenia.jlota')]:
        if not os.path.exists(manifest):
            continue
        d = os.path.join(target, 'robolectric', program, 'com', 'android', 'tools')
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'test_config.properties'), 'w').write(
            'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (manifest, os.path.join(aapt_dir, program, 'resources.ap_'), package))


main()
