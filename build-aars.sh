#!/usr/bin/env bash
# Run by the pom at generate-sources: fetches the AARs and jars listed in aars.txt, unpacks their
# classes into target/classes, links the resources with aapt, compiles the R classes, and writes
# Robolectric's test config and stubs into target/test-classes.
set -e
cd "$(dirname "$0")"
repo=$HOME/.m2/repository
mkdir -p target/classes target/aar target/gen target/test-classes/com/android/tools
res=() pkgs=()
while IFS=: read -r g a v p; do
  f=$repo/${g//.//}/$a/$v/$a-$v.$p
  [ -f "$f" ] || mvn -q dependency:get -Dartifact="$g:$a:$v:$p" -Dtransitive=false
  if [ "$p" = jar ]; then
    unzip -qo "$f" -d target/classes
    continue
  fi
  d=target/aar/$a
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done < aars.txt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d target/classes $(find target/gen -name R.java)
echo "android_resource_apk=$PWD/target/app.ap_" > target/test-classes/com/android/tools/test_config.properties
javac -d target/test-classes $(find stubs -name '*.java')
