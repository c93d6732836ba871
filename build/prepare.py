#!/usr/bin/env python3
"""Plays the Android Gradle plugin's part for the Maven build (run by exec-maven-plugin).

- builds the relocated kotlinx.android.synthetic compiler plugin (build/kae) once;
- unpacks every AAR that copy-dependencies put in target/aars: its classes.jar (and libs/*.jar)
  into target/classes, so that they are on the compile and test class paths;
- links the app's res, the stubs' res and every AAR's res with Debian's aapt, giving R for the app
  and each library package and the resource APK that Robolectric loads;
- writes com/android/tools/test_config.properties, which Robolectric reads.
Usage: prepare.py <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
CLASSES = os.path.join(TARGET, 'classes')
# Their classes are only for ARouter's run-time checks; their res repeats androidx's.
NO_RES = ('support-',)


def unpack_aar(aar, out):
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    libs = os.path.join(out, 'libs')
    jars = [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')] if os.path.isdir(libs) else []
    for jar in [os.path.join(out, 'classes.jar')] + jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith('META-INF/') or n.endswith('.kotlin_module') or n.startswith('META-INF/services/'):
                        z.extract(n, CLASSES)


def fix_values(text):
    """Rewrites what this aapt can't read in newer AndroidX values files."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro [^>]*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

    def dedupe(m):
        seen = set()
        out = []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


def fix_xml(text):
    text = re.sub(r'"@id/', '"@+id/', text)
    return re.sub(r'\s(android:lStar|app:lStar|lStar)="[^"]*"', '', text)


def copy_res(src, dst):
    for d, _, files in os.walk(src):
        rel = os.path.relpath(d, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            s, t = os.path.join(d, f), os.path.join(dst, rel, f)
            if f.endswith('.xml'):
                with open(s, encoding='utf-8') as fh:
                    text = fh.read()
                text = fix_values(text) if rel.startswith('values') else fix_xml(text)
                with open(t, 'w', encoding='utf-8') as fh:
                    fh.write(text)
            else:
                shutil.copyfile(s, t)


def main():
    framework = sys.argv[1]
    kae = os.path.join(ROOT, 'build', 'kae', 'target', 'kotlin-android-extensions-relocated.jar')
    if not os.path.exists(kae):
        subprocess.run(['mvn', '-q', '-f', os.path.join(ROOT, 'build', 'kae', 'pom.xml'), 'package'], check=True)

    # The app is compiled anew each time: kapt reading last build's Hilt classes would generate
    # the components a second time.
    for stale in ('kotlin-classes', 'kaptStubs', 'generated-sources/kapt', 'generated-sources/annotations',
                  'classes/com/brisarex'):
        shutil.rmtree(os.path.join(TARGET, stale), ignore_errors=True)
    for d, _, files in os.walk(CLASSES):
        for f in files:
            if '_com_brisarex_' in f:
                os.remove(os.path.join(d, f))
    os.makedirs(CLASSES, exist_ok=True)
    aar_dir = os.path.join(TARGET, 'aars')
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aar_dir)):
        name = aar[:-4]
        out = os.path.join(TARGET, 'aar', name)
        if not os.path.isdir(out):
            unpack_aar(os.path.join(aar_dir, aar), out)
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as fh:
            package = re.search(r'package="([^"]+)"', fh.read()).group(1)
        res = os.path.join(out, 'res')
        if name.startswith(NO_RES) or not os.path.isdir(res) or not os.listdir(res):
            continue
        fixed = os.path.join(TARGET, 'aar-res', name)
        if not os.path.isdir(fixed):
            copy_res(res, fixed)
        res_dirs.append(fixed)
        packages.append(package)
    for stub in sorted(os.listdir(os.path.join(ROOT, 'stubs'))):
        res = os.path.join(ROOT, 'stubs', stub, 'res')
        if os.path.isdir(res):
            res_dirs.insert(0, res)
            packages.append(stub_package(os.path.join(ROOT, 'stubs', stub)))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = os.path.join(TARGET, 'framework-extra.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(ROOT, 'build', 'framework-extra', 'AndroidManifest.xml'),
                    '-S', os.path.join(ROOT, 'build', 'framework-extra', 'res'), '-F', extra], check=True)
    apk = os.path.join(TARGET, 'resources.ap_')
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-I', extra, '-J', gen, '-F', apk,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)

    props = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as fh:
        fh.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.brisarex.vod\n'
                 % (manifest, apk))


def stub_package(stub):
    """The package of a stub's res: the one its sources lie in (e.g. com.lxj.xpopup)."""
    java = os.path.join(stub, 'java')
    parts = []
    d = java
    while True:
        subs = [s for s in os.listdir(d) if os.path.isdir(os.path.join(d, s))]
        files = [s for s in os.listdir(d) if not os.path.isdir(os.path.join(d, s))]
        if len(subs) != 1 or files:
            return '.'.join(parts)
        parts.append(subs[0])
        d = os.path.join(d, subs[0])


if __name__ == '__main__':
    main()
