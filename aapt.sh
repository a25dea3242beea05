# Unzips the AARs, builds R and the resource apk with Debian aapt, and writes Robolectric's test_config.properties.
set -e
T=target
mkdir -p src/main/assets $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=""; P="com.dalvedor.fortunecookie:com.dalvedor.greetyfy:com.example.newface:com.jalvevel.babymakerapp:com.jalvevel.lookalikeanimals:com.jalvevel.lovecompatibilityapp:com.jalvevel.twinman"
for a in $T/aars/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (mkdir -p $T/aar-classes && cd $T/aar-classes && unzip -qo ../../$d/classes.jar -x "META-INF/*" && { unzip -qo ../../$d/classes.jar "META-INF/*.kotlin_module" 2>/dev/null || true; })
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages $P -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalvedor.myapplication
EOT
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name '*.java')
