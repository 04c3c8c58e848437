#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes and
runs aapt once over the app's and the AARs' resources: R.java for every package, the resource
table for Robolectric, and Robolectric's test_config.properties pointing at them."""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
aars = os.path.join(target, "aar")
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
framework = "/usr/share/android-framework-res/framework-res.apk"

res_dirs, packages = [], []
for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    if not name.endswith(".aar"):
        continue
    out = os.path.join(unpacked, name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            aar.extractall(out)
    jar = os.path.join(out, "classes.jar")
    if os.path.isfile(jar):
        with zipfile.ZipFile(jar) as j:
            j.extractall(classes)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
assets = os.path.join(base, "src", "main", "assets")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
if packages:
    cmd += ["--extra-packages", ":".join(packages)]
cmd += ["-A", assets, "-I", framework, "-J", gen, "-F", apk]
subprocess.run(cmd, check=True)

config_dir = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_merged_assets=%s\n" % assets)
sys.exit(0)
