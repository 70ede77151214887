#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the androidx AARs that copy-dependencies left
# in target/aars, puts their classes on the class path, and has aapt write every R class and the
# packaged resources (target/resources.ap_) that Robolectric reads. It also writes BuildConfig from
# the pom's version and the manifest's package, the one place both are kept.
set -euo pipefail
target=$1
version=$2
cd "$(dirname "$0")/.."
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes"
res_args=()
packages=com.bellavia.lib
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [[ -f $dir/classes.jar ]]; then
    # androidx.test (Robolectric's own) goes on the test class path only.
    case ${aar##*/} in
      monitor-*|espresso-*) unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*' 2>/dev/null || [[ $? -eq 11 ]] ;;
      *) unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [[ $? -eq 11 ]] ;;
    esac
  fi
  case ${aar##*/} in monitor-*|espresso-*) continue ;; esac
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg ]] && packages+=":$pkg"
done
aapt package -f -m --auto-add-overlay --version-name "$version" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages" 2>&1 | grep -v 'entryCount' || true
[[ -f $target/resources.ap_ ]] || { echo "aapt failed" >&2; exit 1; }
# The first commit holds its own Manifest class; aapt's copy is not compiled twice.
rm -f "$gen"/bellavia/com/tvcancaonova/Manifest.java
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
cat > "$gen/${app//.//}/BuildConfig.java" <<EOF
package $app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "$app";
    public static final String VERSION_NAME = "$version";
}
EOF
