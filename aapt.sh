# Unpacks the AARs that copy-dependencies put in target/dependency and makes R and target/app.ap_ with aapt.
set -e
out=target/aar
mkdir -p $out target/classes target/r
res=""
pkgs=""
for aar in target/dependency/*.aar; do
    dir=$out/$(basename $aar .aar)
    rm -rf $dir
    unzip -qo $aar -d $dir
    if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d target/classes; fi
    if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name '*.java')
