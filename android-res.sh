#!/usr/bin/env bash
# Needs: bash, unzip, perl, aapt + android-framework-res (Debian: apt-get install -y aapt android-framework-res unzip).
# Run by Maven (generate-sources), after dependency:copy-dependencies has put every AAR
# into target/aar/{main,test}/. Does what the Android Gradle plugin would:
#  - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  - runs aapt v1 over src/main/res + every AAR's res: R.java for the app and every AAR package,
#    and the binary resource package target/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
#  - links every source under src/main/java that build-pending.txt does not name into $T/src-built
# Overrides for a second program beside the wallet (devtest/pom.xml), run from its own folder; the
# defaults keep the wallet's build as it is: SRC_DIR (sources, default src/main/java), PENDING (the
# list of sources not built, default build-pending.txt), INCLUDE (a file of paths under SRC_DIR:
# when set, only these files/folders are linked; "-path" lines leave a path out again).
set -euo pipefail
T=${BUILD_DIR:-target}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
GEN=$T/generated-sources/aapt
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

# sources: build-pending.txt lists files or folders (relative to src/main/java) not yet built, each
# with its reason; BUILD_EXTRA may name a file of "+path" (build it anyway) / "-path" (skip it too) lines
python3 - "$T/src-built" "${BUILD_EXTRA:-}" "${SRC_DIR:-src/main/java}" "${PENDING:-build-pending.txt}" "${INCLUDE:-}" <<'PY'
import os, shutil, sys
out, extra, srcdir, pending, include = sys.argv[1:6]
def entries(f):
    return [l.split('#')[0].split()[0] for l in open(f, encoding='utf-8') if l.split('#')[0].strip()]
skip = set(entries(pending)); keep = set(); force = set()
if os.path.exists('build-wip.txt'):   # work in progress that does not compile yet
    skip |= set(entries('build-wip.txt'))
only = None
if include:
    only = {e for e in entries(include) if e[0] != '-'}
    skip |= {e[1:] for e in entries(include) if e[0] == '-'}
if extra:
    for e in entries(extra):
        (keep if e[0] == '+' else force).add(e.lstrip('+-'))
def hit(path, names):
    return any(path == n or path.startswith(n.rstrip('/') + '/') for n in names)
n = 0
# a test (src/test/java) is built when its package folder is built, unless named as test/<path>
# stubs/ goes through the same list, its lines written as stubs/<path>
for src, dest, test in ((srcdir, out, False), ('src/test/java', out.replace('src-built', 'test-built'), True),
                        ('stubs', out.replace('src-built', 'stubs-built'), False)):
    shutil.rmtree(dest, ignore_errors=True)
    src = os.path.abspath(src)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            key = os.path.join(os.path.dirname(rel), '_') if test else rel
            if src.endswith('/stubs'):
                key = 'stubs/' + rel
            if test and f.rsplit('.', 1)[0].endswith('Test'):   # XTest waits for a pending X
                base = os.path.join(os.path.dirname(rel), f.rsplit('.', 1)[0][:-4])
                if any(hit(base + e, skip) and not hit(base + e, keep) or hit(base + e, force) for e in ('.java', '.kt')):
                    continue
            if not f.endswith(('.java', '.kt')) or (hit(key, skip) and not hit(key, keep)) or hit(key, force) \
                    or (only is not None and not test and not src.endswith('/stubs') and not hit(rel, only)) \
                    or (test and (hit('test/' + rel, skip) and not hit('test/' + rel, keep) or hit('test/' + rel, force))):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(src, rel), os.path.join(dest, rel)); n += not test
print('android-res: %d sources to build' % n)
PY

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

RESDIRS=() PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    # copy-dependencies' excludeScope does not filter here: skip test AARs already in main
    [ $scope = test ] && [ -f "$T/aar/main/${aar##*/}" ] && continue
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml 2>/dev/null || true
      # aapt2-era values.xml -> aapt v1: <id name=x/> becomes <item type="id">, and an android:
      # attribute inside declare-styleable must not carry a format
      find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
        's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
         s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
         s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g' {} + 2>/dev/null || true
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x META-INF/MANIFEST.MF 2>/dev/null || true
      done
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RESDIRS+=("$d/res")
    p=$(pkg_of "$d/AndroidManifest.xml")
    [ -n "$p" ] && PKGS+=("$p")
  done
done
# classes-only AARs (support 28 and what is built on it): classes, and their R from the same resources
for aar in "$T/aar/classes"/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' AndroidManifest.xml 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x META-INF/MANIFEST.MF 2>/dev/null || true
    done
  fi
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$p" ] && PKGS+=("$p")
done

# aapt v1 rejects @id/x used before (or without) an @+id/x: declare every id once more in values
IDS=$T/aapt-ids/res/values; mkdir -p "$IDS"
{ echo '<resources>'
  { grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res "${RESDIRS[@]}" 2>/dev/null || true; } |
    sed 's/.*id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$IDS/ids.xml"
RES=(); for r in "${RESDIRS[@]}" "$T/aapt-ids/res"; do RES+=(-S "$r"); done

APP_PKG=$(pkg_of "$MANIFEST")
# the app's other packages, and library R classes the code imports only as aliases for app ids
PKGS+=(${R_PACKAGES-com.talnerel.base com.talnerel.payment com.talnerel.speaker com.talnerel.libraries com.welvarex.card com.welvarex.ocr com.zenbetec.environmentswitcher com.torvalia.gdt com.just.agentweb com.just.agentweb.filechooser com.baidu.idl.face.platform.ui})
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
APPRES=(); [ -d src/main/res ] && APPRES=(-S src/main/res)   # app resources first: they win
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${APPRES[@]}" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_"

B=$(pwd); TA=$(cd "$T" && pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/$MANIFEST
android_resource_apk=$TA/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(echo "$EXTRA" | tr ':' '\n' | wc -l) AAR packages, R.java in $GEN, resources in $T/resources.ap_"
