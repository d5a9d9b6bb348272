#!/usr/bin/env bash
# Needs: bash, unzip, perl, aapt + android-framework-res (Debian: apt-get install -y aapt android-framework-res unzip).
# Run by Maven (generate-sources), after dependency:copy-dependencies has put every AAR
# into target/aar/{main,test}/. Does what the Android Gradle plugin would:
#  - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  - runs aapt v1 over src/main/res + every AAR's res: R.java for the app and every AAR package,
#    and the binary resource package target/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
#  - links every source under src/main/java that build-pending.txt does not name into $T/src-built
set -euo pipefail
T=${BUILD_DIR:-target}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
GEN=$T/generated-sources/aapt
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

# sources: build-pending.txt lists files or folders (relative to src/main/java) not yet built, each
# with its reason; BUILD_EXTRA may name a file of "+path" (build it anyway) / "-path" (skip it too) lines
python3 - "$T/src-built" "${BUILD_EXTRA:-}" <<'PY'
import os, shutil, sys
out, extra = sys.argv[1], sys.argv[2]
def entries(f):
    return [l.split('#')[0].split()[0] for l in open(f, encoding='utf-8') if l.split('#')[0].strip()]
skip = set(entries('build-pending.txt')); keep = set()
if extra:
    for e in entries(extra):
        (keep if e[0] == '+' else skip).add(e.lstrip('+-'))
def hit(path, names):
    return any(path == n or path.startswith(n.rstrip('/') + '/') for n in names)
shutil.rmtree(out, ignore_errors=True)
src = os.path.abspath('src/main/java'); n = 0
for root, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), src)
        if not f.endswith(('.java', '.kt')) or (hit(rel, skip) and not hit(rel, keep)):
            continue
        os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
        os.symlink(os.path.join(src, rel), os.path.join(out, rel)); n += 1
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
