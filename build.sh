#!/bin/bash
# Builds the app with the libraries of ../shared/android-libs.txt, then runs mvn test with this script's arguments.
set -e
cd "$(dirname "$0")"
dpkg -s aapt android-framework-res unzip >/dev/null 2>&1 || { apt-get update -qq; apt-get install -y -qq aapt android-framework-res unzip; }
L=target/lib
rm -rf $L target/*classes && mkdir -p $L/x/META-INF/services $L/r $L/ls/res/values
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><outputDirectory>.</outputDirectory><artifactItems>'
  sed -E 's|(.*):(.*):(.*):(.*)|<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>\4</type></artifactItem>|' ../shared/android-libs.txt
  echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > $L/pom.xml
mvn -q -f $L dependency:copy
for a in $L/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip
done
for j in $L/*.jar $L/*/classes.jar $L/*/libs/*.jar; do
  rm -rf $L/t && unzip -qo $j -d $L/t
  # Service files are joined, not overwritten (else the test dispatcher hides coroutines' Main).
  for s in $L/t/META-INF/services/*; do [ -f $s ] && { cat $s; echo; } >> $L/x/${s#$L/t/}; done
  rm -rf $L/t/META-INF/services && cp -r $L/t/. $L/x
done
# API 29's framework-res lacks android:attr/lStar (API 31), which androidx.core uses.
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/ls/res/values/a.xml
echo '<manifest package="android"/>' > $L/ls/m.xml
aapt2 compile --dir $L/ls/res -o $L/ls/c.zip
aapt2 link -x -o $L/ls.apk --manifest $L/ls/m.xml $L/ls/c.zip
aapt2 compile --dir src/main/res -o $L/app.zip
aapt2 link -o target/app.ap_ --manifest src/main/AndroidManifest.xml --java $L/r \
  -I /usr/share/android-framework-res/framework-res.apk -I $L/ls.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $L/*/AndroidManifest.xml | sort -u | paste -sd:) $L/*.zip
javac -nowarn -d $L/x $(find $L/r -name '*.java')
jar cf0 target/libs.jar -C $L/x .
mvn -B -ntp test "$@"
