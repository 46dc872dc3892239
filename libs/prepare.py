"""Puts the Android libraries copied to TARGET/lib/{main,test} on the class path and builds the
resource table: unzips their classes (AARs: classes.jar and libs/*.jar) into TARGET/classes or
TARGET/test-classes, links the app's and the libraries' resources with Debian's aapt into
TARGET/resources.ap_, writes each library package's R class with the merged ids into TARGET/r, and
writes the test_config.properties through which Robolectric finds the table and the manifest.
Usage: python3 prepare.py TARGET"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

T = os.path.abspath(sys.argv[1])
ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_TXT = {}  # package -> list of R.txt lines


def unzip(z, out):
    for name in z.namelist():
        if name.endswith('/') or name.startswith('META-INF/versions/') or name.endswith('module-info.class') \
                or re.match(r'META-INF/[^/]*\.(MF|SF|RSA|DSA)$', name):
            continue
        path = os.path.join(out, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        # Service lists of several jars are joined, not overwritten.
        with open(path, 'ab' if name.startswith('META-INF/services/') else 'wb') as f:
            f.write(z.read(name) + (b'\n' if name.startswith('META-INF/services/') else b''))


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+):', dump))


def fix_res(res, known):
    """aapt 10 rejects <id name=..> and framework resources newer than API 29: rewrite or drop them
    (their values and drawables for API 30 and later go; layouts stay, without unknown attributes)."""
    for d in os.listdir(res):
        v = re.search(r'-v(\d+)', d)
        if v and int(v.group(1)) > 29 and not d.startswith('layout'):
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, '*/*.xml')):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        unknown = lambda m: m.group(0) if m.group(1) in known else ''
        new = re.sub(r'<attr name="android:(\w+)"\s*/>', unknown, new)
        new = re.sub(r'\s+android:(\w+)="[^"]*"', unknown, new)
        new = re.sub(r'<item name="android:(\w+)">[^<]*</item>', unknown, new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def parse_symbols(lines):
    out = {}
    for line in lines:
        kind, type_, name, value = line.split(' ', 3)
        out[(type_, name)] = value.strip()
    return out


def write_r(package, lines, merged):
    """Only the package's own symbols, with the merged table's ids; styleables are rebuilt from
    their attributes' names, so a framework attribute that aapt dropped (core's lStar) stays."""
    own = parse_symbols(lines)
    arrays = {n: [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', v)] for (t, n), v in own.items()
              if t == 'styleable' and v.startswith('{')}
    fields = {}
    for (type_, name), value in sorted(own.items()):
        if type_ != 'styleable':
            fields.setdefault(type_, []).append('public static int %s=%s;' % (name, merged.get((type_, name), '0')))
    for array, ids in arrays.items():
        children = [(n[len(array) + 1:], int(v)) for (t, n), v in own.items() if t == 'styleable'
                    and n.startswith(array + '_') and not v.startswith('{')
                    and max((a for a in arrays if n.startswith(a + '_')), key=len) == array]
        attrs = []
        for child, index in children:
            if child.startswith('android_'):
                attrs.append((ids[index], child))
            else:
                attrs.append((int(merged.get(('attr', child), '0'), 16), child))
        attrs.sort()
        fields.setdefault('styleable', []).append(
            'public static int[] %s={%s};' % (array, ','.join('0x%08x' % a for a, _ in attrs)))
        for i, (_, child) in enumerate(attrs):
            fields['styleable'].append('public static int %s_%s=%d;' % (array, child, i))
    path = os.path.join(T, 'r', package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('package %s;\npublic final class R {\n' % package)
        for type_, body in fields.items():
            f.write('public static final class %s {\n%s\n}\n' % (type_, '\n'.join(body)))
        f.write('}\n')


def main():
    inputs = glob.glob(os.path.join(T, 'lib', '*', '*')) + glob.glob(os.path.join(ROOT, 'src/main/res/*/*'))
    stamp = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    if os.path.exists(stamp) and os.path.getmtime(stamp) > max(map(os.path.getmtime, inputs + [MANIFEST, __file__])):
        return  # nothing changed since the last run
    known = framework_attrs()
    res_dirs = [os.path.join(ROOT, 'src/main/res')]
    for scope, out in (('main', 'classes'), ('test', 'test-classes')):
        for lib in sorted(glob.glob(os.path.join(T, 'lib', scope, '*'))):
            z = zipfile.ZipFile(lib)
            if lib.endswith('.jar'):
                unzip(z, os.path.join(T, out))
                continue
            for name in z.namelist():
                if name == 'classes.jar' or re.match(r'libs/.*\.jar$', name):
                    unzip(zipfile.ZipFile(io.BytesIO(z.read(name))), os.path.join(T, out))
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            if 'R.txt' in z.namelist():
                R_TXT.setdefault(package, []).extend(l for l in z.read('R.txt').decode().splitlines() if l)
            res = os.path.join(T, 'res', os.path.basename(lib))
            if scope == 'main' and any(n.startswith('res/') for n in z.namelist()):
                shutil.rmtree(res, ignore_errors=True)
                z.extractall(os.path.join(T, 'res-tmp'), [n for n in z.namelist() if n.startswith('res/')])
                shutil.move(os.path.join(T, 'res-tmp', 'res'), res)
                fix_res(res, known)
                res_dirs.append(res)
    os.makedirs(os.path.join(T, 'r'), exist_ok=True)
    os.makedirs(os.path.join(T, 'assets'), exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-crunch', '-M', MANIFEST, '-I', FRAMEWORK,
           '-F', os.path.join(T, 'resources.ap_'), '-J', os.path.join(T, 'r'),
           '--output-text-symbols', os.path.join(T, 'r')]
    for res in res_dirs:
        cmd += ['-S', res]
    subprocess.run(cmd, check=True)
    merged = parse_symbols(l for l in open(os.path.join(T, 'r', 'R.txt')) if l.strip())
    for package, lines in R_TXT.items():
        write_r(package, lines, merged)
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n'
                'android_custom_package=ev.mana.seepuls.android\n'
                % (MANIFEST, os.path.join(T, 'assets'), os.path.join(T, 'resources.ap_')))


main()
