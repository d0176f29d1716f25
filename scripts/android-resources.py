#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (exec-maven-plugin).

Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes where
javac and Surefire find them, mends what Debian's aapt v1 cannot read in their resources, and runs
aapt once to make R for the app and for every library, plus the resource apk that Robolectric
loads (named in target/test-classes/com/android/tools/test_config.properties).
"""
import glob, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.widget.android.todowigdetapp'


def unpack(aar, classes):
    out = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    return out


def edit(path, change):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = change(text)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def mend(res):
    """The fix-ups aapt v1 needs on library resources (shared/ANDROID-BUILD.md)."""
    for d in glob.glob(os.path.join(res, '*-v*')):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(f, encoding='utf-8') as fh:
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()))
    for f in glob.glob(os.path.join(res, '*', '*.xml')):
        values = os.path.basename(os.path.dirname(f)).startswith('values')

        def change(text):
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            if values:
                text = re.sub(r'\s*<attr name="android:lStar"/>', '', text)
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:translation[XYZ])"', r'<attr name="\1"', text)
                text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            return text
        edit(f, change)


def main():
    for d in ('aar', os.path.join('generated-sources', 'r')):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    classes, test_classes = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
    r_dir = os.path.join(T, 'generated-sources', 'r')
    for d in (classes, test_classes, r_dir):
        os.makedirs(d, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', 'main', '*.aar'))):
        out = unpack(aar, classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res):
            mend(res)
            res_dirs.append(res)
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    for aar in sorted(glob.glob(os.path.join(T, 'aars', 'test', '*.aar'))):
        unpack(aar, test_classes)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(T, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', manifest,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', r_dir, '--extra-packages', ':'.join(sorted(set(packages))), '-F', apk]
    subprocess.run(cmd, check=True)
    # core's android:lStar is dropped above (API 29 lacks it); its readers still name the field.
    for r in glob.glob(os.path.join(r_dir, '**', 'R.java'), recursive=True):
        edit(r, lambda t: re.sub(r'(\n\s*public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\w+);)',
                                 r'\1\n        public static final int ColorStateListItem_android_lStar=\2;', t))
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
                f'android_custom_package={PACKAGE}\n')


if __name__ == '__main__':
    main()
