#!/usr/bin/env bash
# Fetches every AAR in build/aars.txt, installs its classes.jar (and libs/*.jar) into the local
# Maven repository as aar.<groupId>:<artifactId>:<version>, and rewrites its res/ for Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=.aar
M2=${M2_REPO:-$HOME/.m2/repository}
MVN=(mvn -q -B -Dmaven.repo.local="$M2")
LIST=build/aars.txt
mkdir -p "$OUT"
sig=$(cat "$LIST" build/fixres.py build/aars.sh | sha1sum | cut -c1-40)
installed() { while IFS=: read -r g a v s; do [ -z "$g" ] || [ -f "$M2/aar/${g//.//}/$a/$v/$a-$v.jar" ] || return 1; done < "$LIST"; }
if [ -f "$OUT/done" ] && [ "$(cat "$OUT/done")" = "$sig" ] && installed; then echo "aars: up to date"; exit 0; fi
{ echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
  echo '<groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version><packaging>pom</packaging><dependencies>'
  while IFS=: read -r g a v s; do [ -z "$g" ] && continue
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
    echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < "$LIST"
  echo '</dependencies>'
  echo '<repositories><repository><id>google</id><url>https://dl.google.com/dl/android/maven2</url></repository></repositories>'
  echo '</project>'; } > "$OUT/fetch-pom.xml"
"${MVN[@]}" -f "$OUT/fetch-pom.xml" dependency:resolve -DexcludeTransitive=true
rm -rf "$OUT/x"; mkdir -p "$OUT/x"; execs=""
while IFS=: read -r g a v s; do [ -z "$g" ] && continue
  aar="$M2/${g//.//}/$a/$v/$a-$v.aar"; d="$OUT/x/$a-$v"
  mkdir -p "$d"; unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] || { echo "no classes.jar in $aar" >&2; exit 1; }
  execs+="<execution><id>$g-$a</id><phase>validate</phase><goals><goal>install-file</goal></goals><configuration><file>$PWD/$d/classes.jar</file><groupId>aar.$g</groupId><artifactId>$a</artifactId><version>$v</version><packaging>jar</packaging><generatePom>true</generatePom></configuration></execution>"
  for lib in "$d"/libs/*.jar; do [ -f "$lib" ] || continue; n=$(basename "$lib" .jar)
    execs+="<execution><id>$g-$a-$n</id><phase>validate</phase><goals><goal>install-file</goal></goals><configuration><file>$PWD/$lib</file><groupId>aar.$g</groupId><artifactId>$a-$n</artifactId><version>$v</version><packaging>jar</packaging><generatePom>true</generatePom></configuration></execution>"
  done
done < "$LIST"
cat > "$OUT/install-pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local</groupId><artifactId>aar-install</artifactId><version>1</version><packaging>pom</packaging>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-install-plugin</artifactId><version>3.1.1</version>
<executions>$execs</executions></plugin></plugins></build></project>
POM
"${MVN[@]}" -f "$OUT/install-pom.xml" validate
rm -rf "$OUT/res"; mkdir -p "$OUT/res"
withres=$(while IFS=: read -r g a v s; do d="$OUT/x/$a-$v"; if [ -n "$g" ] && [ "$s" != test ] && [ -d "$d/res" ]; then echo "$d"; fi; done < "$LIST")
python3 build/fixres.py "$OUT/res" $withres
for d in $withres; do grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2; done | sort -u > "$OUT/packages.txt"
echo "$sig" > "$OUT/done"
