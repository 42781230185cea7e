# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# resources are compiled by aapt2 and linked with the library's manifest and res/ into
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -e
t=$PWD/target
main=$(realpath ../src/main)
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  mkdir $d && (cd $d && jar xf $a)
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $t/classes && jar xf $j); done
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip && res+=(-R $d.zip)
  [ -s $d/R.txt ] && pkgs+=($(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt2 compile --dir $main/res -o $t/app.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest $main/AndroidManifest.xml --auto-add-overlay --java $t/gen \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") "${res[@]}" -R $t/app.zip
# R.java is the library's own, hand-written R; only the AARs' R classes are compiled here.
rm -r $t/gen/com/dh
javac -d $t/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dh.cameralib\n' \
  $main/AndroidManifest.xml $t/resources.ap_ > $t/classes/com/android/tools/test_config.properties
