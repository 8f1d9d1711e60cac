# Run by Maven: unpacks the AARs' classes, makes and compiles R with Debian's aapt, which refuses two
# lines of lifecycle-runtime and core, rewritten here.
set -e
cd target
rm -rf aar r && mkdir -p aar r classes
res="" packages=""
for f in dependency/*.aar; do
  d=aar/$(basename $f .aar)
  unzip -qo $f -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || res="$res -S $d/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i 's/<id name=/<item type="id" name=/; s/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.apk --extra-packages ${packages#:}
javac -nowarn -d classes $(find r -name R.java)
