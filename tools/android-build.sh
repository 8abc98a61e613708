#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs that Maven resolved, puts their classes
# on the class path, links the app's and the libraries' resources with aapt2 into R.java and a resource APK, and writes
# the config through which Robolectric finds the app. Called by the pom (antrun) with: <project dir> <build dir>.
set -euo pipefail
P=$1; B=$2
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/aar-classes" "$B/test-classes/com/android/tools" "$B/aar" "$B/aapt" "$B/generated-sources/r" "$B/android"
pkgs=(); libzips=()
for aar in "$B"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$B/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # framework-res is API 29: androidx.core >= 1.7 declares android:lStar (API 31); keep the R field under a local name
    [ -f "$dir/res/values/values.xml" ] && sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$dir/res/values/values.xml"
    touch "$dir/.done"
  fi
  # Kotlin skips nested classes found in its own output folder, so it reads them from aar-classes; javac and the
  # tests read the copy in classes
  case "$name" in monitor-*|espresso-*) outs=("$B/test-classes");; *) outs=("$B/classes" "$B/aar-classes");; esac
  for out in "${outs[@]}"; do
    [ -f "$out/.aar-$name" ] && continue
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    touch "$out/.aar-$name"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    z="$B/aapt/$name.zip"
    [ -f "$z" ] || aapt2 compile --dir "$dir/res" -o "$z"
    libzips+=(-R "$z")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
app=(); if [ -d "$P/src/main/res" ]; then aapt2 compile --dir "$P/src/main/res" -o "$B/aapt/app.zip"; app=(-R "$B/aapt/app.zip"); fi
assets=(); [ -d "$P/src/main/assets" ] && assets=(-A "$P/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$B/r-new"; mkdir -p "$B/r-new"
aapt2 link -I "$FW" --manifest "$P/src/main/AndroidManifest.xml" --auto-add-overlay "${libzips[@]}" "${app[@]}" \
  --java "$B/r-new" --extra-packages "$extra" "${assets[@]}" -o "$B/android/resources.ap_"
# only R files whose content changed are replaced, so an incremental Kotlin build doesn't recompile everything
(cd "$B/r-new" && find . -name '*.java') | while read -r f; do
  cmp -s "$B/r-new/$f" "$B/generated-sources/r/$f" || { mkdir -p "$(dirname "$B/generated-sources/r/$f")"; cp "$B/r-new/$f" "$B/generated-sources/r/$f"; }
done
cat > "$B/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/android/resources.ap_
android_custom_package=com.zh.thinnas
CFG
