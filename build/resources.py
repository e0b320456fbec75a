#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the class path and links the app's
resources with theirs through Debian's aapt.

Makes target/generated-sources/r (R for the app, the AARs and `app`), the resource package
target/app.ap_ that Robolectric loads, and com/android/tools/test_config.properties pointing at it.
Usage: resources.py <target dir> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target, framework = os.path.abspath(sys.argv[1]), sys.argv[2]
base = os.path.dirname(target)
main = os.path.join(base, "src", "main")


def framework_names():
    out = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x01\w+ android:(\w+/\w+)", out))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            with z.open(name) as f, zipfile.ZipFile(f) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF/"):
                        jar.extract(entry, dest)


KNOWN = None


def fix_values(text):
    # Debian's aapt wants ids as items, knows no macros, and knows only the framework attributes of API 29.
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r"<macro name=.*?</macro>", "", text, flags=re.S)
    text = re.sub(r'<dimen name="(\w+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<attr format="\w+" name="(android:\w+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="android:(\w+)"\s*/>',
                  lambda m: m.group(0) if "attr/" + m.group(1) in KNOWN else "", text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: m.group(0) if "attr/" + m.group(1) in KNOWN else "", text, flags=re.S)
    return text


def fix_xml(text):
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'\s(android:\w+)="[^"]*"',
                  lambda m: m.group(0) if "attr/" + m.group(1)[8:] in KNOWN else "", text)


def unpack_res(aar, dest):
    """Copies the AAR's res/ to dest (leaving out folders for API 30 and later); returns its package."""
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        macros = {}
        for name in names:
            if name.split("/")[1].startswith("values"):
                macros.update(re.findall(r'<macro name="(\w+)">(.*?)</macro>', z.read(name).decode("utf-8")))
        for name in names:
            folder = name.split("/")[1]
            v = re.search(r"-v(\d+)$", folder)
            if v and int(v.group(1)) > 29:
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(name)
            if name.endswith(".xml"):
                text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], data.decode("utf-8"))
                text = fix_values(text) if folder.startswith("values") else fix_xml(text)
                data = text.encode("utf-8")
            with open(out, "wb") as f:
                f.write(data)
    return re.search(r'package="([^"]+)"', manifest).group(1) if names else None


def main_step():
    global KNOWN
    KNOWN = framework_names()
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    res_root = os.path.join(target, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    main_aars = sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    packages, res_dirs = ["app"], []
    for aar in main_aars:
        unpack_classes(aar, classes)
        dest = os.path.join(res_root, os.path.basename(aar)[:-4])
        package = unpack_res(aar, dest)
        if package:
            packages.append(package)
            res_dirs.append(os.path.join(dest, "res"))
    for aar in sorted(glob.glob(os.path.join(target, "aars", "test", "*.aar"))):
        if os.path.basename(aar) not in main_names:
            unpack_classes(aar, test_classes)

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, "app.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(main, "AndroidManifest.xml"),
           "-S", os.path.join(main, "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(main, "assets")):
        cmd += ["-A", os.path.join(main, "assets")]
    cmd += ["-I", framework, "-J", r_dir, "-F", apk, "--extra-packages", ":".join(packages)]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "generated-test-resources", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)


if __name__ == "__main__":
    main_step()
