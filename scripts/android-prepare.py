#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources) from the project root.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
   libs/*.jar into target/classes (the compile and test class path), its res/ for aapt, made
   readable to Debian's aapt (API 29 framework).
2. Lays out target/src-main: src/main/java less the pom's excluded.sources (EXCLUDED_SOURCES).
3. Runs aapt, with values/public.xml giving the given R.java ids to the resources src/main/res
   defines: R for the app and each library package (the given R.java packages excepted) into
   target/generated-sources/r, and the resource table target/resources.ap_ for Robolectric.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile, xml.etree.ElementTree as ET

ROOT = os.getcwd()
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
AAR_OUT = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
SRC = os.path.join(ROOT, "src", "main", "java")
SRC_OUT = os.path.join(TARGET, "src-main")
R_OUT = os.path.join(TARGET, "generated-sources", "r")
PUBLIC_RES = os.path.join(TARGET, "public-res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R.java the first commit gives, with their numeric ids (res/values/public.xml).
GIVEN_R = {"com.landeto.probedecklib", "com.landeto.common", "com.bellavel.androidjsexecutorlib"}
# Packages that the code names for R besides the manifest's.
APP_R = ["com.landeto.avalonSdk", "com.example.readerlib", "com.mh.readanywhere",
         "com.landeto.ePubReader", "com.landeto.avalon_sdk_plugin", "com.landeto.epubreader"]

# Attributes of API levels above Debian's framework-res (API 29), which aapt does not know.
QUALIFIER_API = re.compile(r"-v(\d+)$")


def unpack_aars():
    """Unpacks new AARs to target/aar, then lays out target/classes afresh with their classes, so
    that no class of a source left out of the build lingers from an earlier build."""
    os.makedirs(AAR_OUT, exist_ok=True)
    for stale in (CLASSES, os.path.join(TARGET, "kotlin-classes")):
        shutil.rmtree(stale, ignore_errors=True)
    os.makedirs(CLASSES)
    packages = []
    for name in sorted(os.listdir(AARS)) if os.path.isdir(AARS) else []:
        if not name.endswith(".aar"):
            continue
        src = os.path.join(AARS, name)
        out = os.path.join(AAR_OUT, name[:-4])
        stamp = os.path.join(out, ".stamp")
        if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(src)):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(out)
            fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        libs = os.path.join(out, "libs")
        jars = [os.path.join(out, "classes.jar")]
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES)
        manifest = os.path.join(out, "AndroidManifest.xml")
        if os.path.isdir(os.path.join(out, "res")) and os.path.exists(manifest):
            packages.append((ET.parse(manifest).getroot().get("package"), os.path.join(out, "res")))
    return packages


def fix_res(res):
    """Rewrites what aapt2 takes and aapt does not: <id> tags, android:lStar (API 31), <macro>
    (inlined where used), a format given to a framework attribute, a fraction written as <dimen>, an attribute named twice in one
    declare-styleable, and ids that layouts name before they are declared."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = QUALIFIER_API.search(d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    texts = {}
    for dirpath, _, files in os.walk(res):
        for f in files:
            if f.endswith(".xml"):
                p = os.path.join(dirpath, f)
                with open(p, encoding="utf-8") as fh:
                    texts[p] = fh.read()
    macros = {}
    for text in texts.values():
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    for p, text in texts.items():
        new = re.sub(r"<id\s+name=", '<item type="id" name=', text)
        new = re.sub(r'<attr\s+name="android:lStar"\s*/>', "", new)
        new = re.sub(r'<attr\s+format="[^"]*"\s+name="android:lStar"\s*/>', "", new)
        new = re.sub(r'\s*android:lStar="[^"]*"', "", new)
        new = re.sub(r'<item name="android:lStar">[^<]*</item>', "", new)
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"/>', r'<attr name="\1"/>', new)
        new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
        if os.sep + "layout" in p:
            new = new.replace('"@id/', '"@+id/')
        for _ in range(3):
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        new = re.sub(r"(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", dedupe_attrs, new, flags=re.S)
        if new != text:
            with open(p, "w", encoding="utf-8") as fh:
                fh.write(new)


def dedupe_attrs(m):
    seen = set()

    def keep(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        return a.group(0)
    body = re.sub(r"<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>", keep, m.group(2), flags=re.S)
    return m.group(1) + body + m.group(3)


def excluded_patterns():
    return [l.strip() for l in os.environ.get("EXCLUDED_SOURCES", "").splitlines() if l.strip()]


def lay_out_sources():
    patterns = excluded_patterns()
    shutil.rmtree(SRC_OUT, ignore_errors=True)
    used = set()
    for dirpath, _, files in os.walk(SRC):
        for f in files:
            p = os.path.join(dirpath, f)
            rel = os.path.relpath(p, SRC)
            hit = [pat for pat in patterns if fnmatch.fnmatch(rel, pat)]
            used.update(hit)
            if hit or not f.endswith((".java", ".kt")):
                continue
            dst = os.path.join(SRC_OUT, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(p, dst)
    for pat in patterns:
        if pat not in used:
            sys.exit("excluded.sources names a file that is not there: " + pat)


def given_ids():
    """(type, name) -> id from the given R.java files."""
    ids = {}
    for pkg in GIVEN_R:
        path = os.path.join(SRC, pkg.replace(".", os.sep), "R.java")
        kind = None
        with open(path, encoding="utf-8") as fh:
            for line in fh:
                m = re.search(r"class (\w+)\s*\{", line)
                if m:
                    kind = m.group(1)
                    continue
                m = re.search(r"static final int (\w+)\s*=\s*(\d+);", line)
                if m and kind != "styleable":
                    ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def defined_resources(res):
    """(type, name) of each resource that res defines, names as R spells them."""
    found = set()
    for d in os.listdir(res):
        kind = d.split("-")[0]
        folder = os.path.join(res, d)
        for f in os.listdir(folder):
            path = os.path.join(folder, f)
            if kind != "values":
                found.add((kind, f.split(".")[0]))
            if not f.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            found.update(("id", n) for n in re.findall(r'@\+id/(\w+)', text))
            if kind == "values":
                for tag, attrs in re.findall(r"<(\w+)((?:\s+[\w:]+=\"[^\"]*\")*)\s*/?>", text):
                    name = re.search(r'\bname="([^"]+)"', attrs)
                    typ = re.search(r'\btype="([^"]+)"', attrs)
                    if not name or tag in ("resources", "declare-styleable", "enum", "flag"):
                        continue
                    if tag == "item" and not typ:
                        continue
                    kind_of = typ.group(1) if typ else {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                    found.add((kind_of, name.group(1).replace(".", "_")))
    return found


def write_public(res, out_res):
    """values/public.xml: the given R ids for each resource that res defines."""
    ids, found = given_ids(), defined_resources(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, name), rid in sorted(ids.items(), key=lambda x: x[1]):
        if (kind, name) in found:
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, rid))
    lines.append("</resources>")
    os.makedirs(os.path.join(out_res, "values"), exist_ok=True)
    with open(os.path.join(out_res, "values", "public.xml"), "w", encoding="utf-8") as fh:
        fh.write("\n".join(lines) + "\n")


def run_aapt(packages):
    manifest_pkg = ET.parse(os.path.join(ROOT, "src/main/AndroidManifest.xml")).getroot().get("package")
    shutil.rmtree(R_OUT, ignore_errors=True)
    os.makedirs(R_OUT)
    write_public(os.path.join(ROOT, "src", "main", "res"), PUBLIC_RES)
    extra = [p for p, _ in packages] + APP_R
    extra = [p for p in dict.fromkeys(extra) if p != manifest_pkg and p not in GIVEN_R]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-S", PUBLIC_RES]
    for _, res in packages:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(extra), "-I", FRAMEWORK, "-J", R_OUT,
            "-F", os.path.join(TARGET, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    alias_dropped_lstar()


def alias_dropped_lstar():
    """fix_res drops android:lStar (API 31), so no R gets its styleable index, which library
    classes read (androidx.core's ColorStateListItem_android_lStar): each one is given the index
    of the library's own lStar attribute of that styleable, the value the library falls back to."""
    for folder, _, files in os.walk(R_OUT):
        if "R.java" not in files:
            continue
        path = os.path.join(folder, "R.java")
        with open(path) as f:
            text = f.read()
        fields = re.findall(r"public static (?:final )?int (\w+)_lStar\s*=\s*([^;]+);", text)
        added = "".join("        public static final int %s_android_lStar = %s;\n" % (name, value)
                        for name, value in fields
                        if not name.endswith("_android") and name + "_android_lStar" not in text)
        if added:
            text = re.sub(r"(public static final class styleable \{\n)", lambda m: m.group(1) + added, text, count=1)
            with open(path, "w") as f:
                f.write(text)


if __name__ == "__main__":
    pkgs = unpack_aars()
    lay_out_sources()
    run_aapt(pkgs)
