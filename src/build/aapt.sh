#!/bin/bash
# Run by exec-maven-plugin in ${project.basedir}; $1 = framework-res.apk (Debian android-framework-res, API 29), $2 = build directory.
# Unzips each AAR that maven-dependency-plugin copied to target/aar, puts its classes into target/classes
# (so they are on the compile and test class path), makes its res/ digestible for aapt v1, then runs aapt once
# over app + library res: R.java for the app and for every library package, and the resource APK for Robolectric.
set -euo pipefail
T=${2:-target}
mkdir -p $T/classes $T/generated-sources/r
rm -rf $T/aar-x; mkdir -p $T/aar-x
res=(); pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -q "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes   # keep META-INF/*.kotlin_module
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    # aapt2-era resources that aapt v1 / API 29 rejects:
    rm -rf "$d"/res/*-v3[0-9] "$d"/res/*-v3[0-9]-*                # API 30+ dirs (@android:color/system_*, android:lStar)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # (android_lStar keeps the field name R.styleable.ColorStateListItem_android_lStar that androidx.core reads)
    if grep -q '<macro ' "$d"/res/values/values.xml 2>/dev/null; then          # material >= 1.7: expand <macro>s
      find "$d/res" -name '*.xml' -print0 | xargs -0 perl -e 'local $/; open F, shift; my %m = <F> =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g;
        for my $f (@ARGV) { open F, $f; my $c = <F>; my $o = $c; $c =~ s/<macro name="[^"]+">[^<]*<\/macro>\s*//g;
          $c =~ s/\@macro\/([\w.]+)/$m{$1}/g; if ($c ne $o) { open F, ">", $f; print F $c; close F } }' "$d"/res/values/values.xml
    fi
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +   # aapt v1: no forward @id refs
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/aar   # consumed: no stale versions next time (copy-dependencies re-copies)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$1" -J $T/generated-sources/r --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F $T/resources.ap_
