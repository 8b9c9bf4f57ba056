#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder as its argument:
# 1. unpacks each AAR that the dependency plugin copied, and puts its classes.jar on the class path;
# 2. runs Debian's aapt for R (the app's and each AAR's package) and the resource apk, and tells
#    Robolectric where they are (com/android/tools/test_config.properties);
# 3. makes the setup server stand-in's certificate, its trust store and the hosts file that
#    points the setup host at this machine (see stubs/portal-server).
set -euo pipefail
target=$1
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.torlarex.android.wowlibrary
PROPS

standin=$target/standin
if [ ! -f "$standin/trust.p12" ]; then
    mkdir -p "$standin"
    keytool -genkeypair -keystore "$standin/server.p12" -storepass standin -alias server -keyalg RSA \
        -dname CN=api.setup-host.example -ext SAN=dns:api.setup-host.example,dns:localhost -validity 3650
    keytool -exportcert -keystore "$standin/server.p12" -storepass standin -alias server -file "$standin/server.cer"
    keytool -importcert -noprompt -keystore "$standin/trust.p12" -storepass standin -alias server -file "$standin/server.cer"
fi
echo "127.0.0.1 api.setup-host.example localhost" > "$standin/hosts"
