#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aars/main (runtime scope) and target/aars/all (all scopes).
#  1. unpacks classes.jar and libs/*.jar of main AARs into target/classes, of test-only AARs
#     into target/test-classes;
#  2. compiles src/main/res plus the main AARs' res with Debian's aapt (packages aapt and
#     android-framework-res) into target/resources.ap_ and the R classes of the AAR packages
#     into target/generated-sources/r (the app keeps its hand-written R.java).
# Each step is skipped when its inputs are older than its stamp.
set -euo pipefail
cd "$(dirname "$0")"
T=target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -x /usr/bin/aapt ] && [ -f $FRAMEWORK ] || { echo "build-aars.sh: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# stale STAMP INPUT... : true when STAMP is missing or older than some input
stale() {
  [ -f "$1" ] || return 0
  [ -n "$(find "${@:2}" -newer "$1" -print -quit)" ]
}

# 1. classes
if stale $T/aars/classes.stamp $T/aars/main $T/aars/all; then
  for aar in $T/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$T/test-classes
    if [ -f $T/aars/main/"$name".aar ]; then dest=$T/classes; fi
    rm -rf $T/aars/tmp && unzip -qo "$aar" -d $T/aars/tmp && mkdir -p $dest
    for jar in $T/aars/tmp/classes.jar $T/aars/tmp/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $dest; fi
    done
  done
  rm -rf $T/aars/tmp
  touch $T/aars/classes.stamp
fi

# 2. resources
if stale $T/resources.ap_ src/main/AndroidManifest.xml src/main/res $T/aars/main; then
  rm -rf $T/aars/res "$GEN" && mkdir -p $T/aars/res "$GEN"
  res_args=(-S src/main/res)
  packages=()
  for aar in $T/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    if unzip -qo "$aar" 'res/*' -d $T/aars/res/"$name" 2>/dev/null; then
      res_args+=(-S $T/aars/res/"$name"/res)
    fi
    if unzip -p "$aar" R.txt 2>/dev/null | grep -q .; then
      packages+=("$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -1)")
    fi
  done
  # AAR res is written for aapt2: aapt (v1) wants <item type="id">, and knows no android:lStar (API 31)
  find $T/aars/res -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar"\s*\/>/d' {} +
  extra=$(IFS=:; echo "${packages[*]}")
  # android:dataExtractionRules is API 31, unknown to the API-29 framework-res: aapt gets the
  # manifest without it (Robolectric reads the manifest itself, whole)
  sed '/android:dataExtractionRules=/d' src/main/AndroidManifest.xml > $T/aars/AndroidManifest.xml
  aapt package -f --auto-add-overlay -M $T/aars/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res_args[@]}" -m -J "$GEN" --extra-packages "$extra" -F $T/resources.ap_.tmp
  # androidx.core reads ColorStateListItem_android_lStar: give it the index of ColorStateListItem_lStar
  sed -i 's/^\(\s*public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' \
    "$GEN"/androidx/core/R.java
  grep -q ColorStateListItem_android_lStar "$GEN"/androidx/core/R.java
  # the app keeps its hand-written R.java (ids pinned by res/values/public.xml)
  rm -f "$GEN"/com/milenix/wifiwn/R.java
  mv $T/resources.ap_.tmp $T/resources.ap_
fi
