#!/usr/bin/env bash
# Compiles every source file at once (or the files and folders given, relative to src/main/java),
# whether or not it is in build/sources.txt, and lists the errors by file.
# usage: build/check.sh [-o OUTDIR] [-l LISTFILE] [path...]   (OUTDIR defaults to target-check; give
#        each concurrent run its own; LISTFILE names the files to compile, one path a line)
#        -k: when the Kotlin step fails, compile it again without the failing .kt files (up to 6 rounds)
#            so that javac sees every Kotlin class that compiles; slower, but Java errors are then real
# Writes OUTDIR/kotlin.log, OUTDIR/javac.log and OUTDIR/errors.txt ("count<TAB>file"), prints a summary.
# Java errors about a class that only a Kotlin file declares are counted apart as "kt-pending"
# when the Kotlin step failed (javac then sees only the Kotlin classes of the last good Maven build).
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=target-check
LIST=""; KROUNDS=1
while [ $# -gt 0 ]; do case "$1" in -o) OUT=$2; shift 2;; -l) LIST=$(realpath "$2"); shift 2;; -k) KROUNDS=6; shift;; *) break;; esac; done
mkdir -p "$OUT"; OUT=$(realpath "$OUT")
bash build/aars.sh >/dev/null
# at most CHECK_SLOTS (default 4) compiles at once on this machine: each takes about 3 GB
slot=""; while [ -z "$slot" ]; do
  for i in $(seq 1 "${CHECK_SLOTS:-4}"); do
    exec {fd}>"/tmp/gmmp-check-slot-$i.lock"
    if flock -n "$fd"; then slot=$i; break; fi; exec {fd}>&-
  done
  [ -n "$slot" ] || sleep 5
done
# class paths, cached until pom.xml changes
if [ ! -f "$OUT/cp.txt" ] || [ pom.xml -nt "$OUT/cp.txt" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile="$OUT/cp.txt" -Dmdep.includeScope=compile >/dev/null || exit 1
  cat > "$OUT/kc-pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>local</groupId>
<artifactId>kc</artifactId><version>1</version><dependencies><dependency><groupId>org.jetbrains.kotlin</groupId>
<artifactId>kotlin-compiler-embeddable</artifactId><version>2.1.0</version></dependency></dependencies></project>
POM
  mvn -q -B -f "$OUT/kc-pom.xml" dependency:build-classpath -Dmdep.outputFile="$OUT/kc.txt" >/dev/null || exit 1
fi
CP=$(cat "$OUT/cp.txt")
# R classes
bash build/aapt.sh "$OUT" > "$OUT/aapt.log" 2>&1 || { echo "aapt failed:"; cat "$OUT/aapt.log"; exit 1; }
# the sources
if [ $# -eq 0 ] && [ -z "$LIST" ]; then set -- .; fi
: > "$OUT/files.txt"
if [ -n "$LIST" ]; then grep . "$LIST" > "$OUT/files.txt"; set -- ; fi
for p in "$@"; do p=${p#src/main/java/}; p=${p#./}; p=${p%/}; [ "$p" = . ] && p=""; find "src/main/java/$p" -type f \( -name '*.java' -o -name '*.kt' \) >> "$OUT/files.txt"; done
find stubs -type f \( -name '*.java' -o -name '*.kt' \) >> "$OUT/files.txt" 2>/dev/null
find "$OUT/generated-sources/aapt" -name '*.java' >> "$OUT/files.txt"
sort -u -o "$OUT/files.txt" "$OUT/files.txt"
grep '\.kt$' "$OUT/files.txt" > "$OUT/kt.txt"; grep '\.java$' "$OUT/files.txt" > "$OUT/java.txt"
rm -rf "$OUT/kt" "$OUT/jc"; mkdir -p "$OUT/kt" "$OUT/jc"
KT_OK=1
if [ -s "$OUT/kt.txt" ]; then
  { echo "-no-stdlib"; echo "-no-reflect"; echo "-jvm-target"; echo 17; echo "-nowarn"
    echo "-Xnullability-annotations=@android.annotation:warn"; echo "-Xjvm-default=all-compatibility"; echo "-cp"; echo "$CP"; echo "-d"; echo "$OUT/kt"
    cat "$OUT/kt.txt" "$OUT/java.txt"; } > "$OUT/kt.args"
  java -Xmx${KT_XMX:-4g} -cp "$(cat "$OUT/kc.txt")" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @"$OUT/kt.args" > "$OUT/kotlin.log" 2>&1 || KT_OK=0
  r=1; : > "$OUT/kt-cascade.txt"; cp "$OUT/kotlin.log" "$OUT/kotlin-all.log"; cp "$OUT/kotlin.log" "$OUT/kotlin-r1.log"
  while [ $KT_OK = 0 ] && [ $r -lt $KROUNDS ]; do
    r=$((r+1))
    grep -oE '^[^: ]+\.kt:[0-9]+:[0-9]+: error' "$OUT/kotlin.log" | cut -d: -f1 | sort -u > "$OUT/kt-bad.txt"
    python3 build/ktrdeps.py "$OUT/kt.args" "$OUT/kt-bad.txt" > "$OUT/kt-bad2.txt" && grep -vxFf "$OUT/kt-bad.txt" "$OUT/kt-bad2.txt" >> "$OUT/kt-cascade.txt"; mv "$OUT/kt-bad2.txt" "$OUT/kt-bad.txt"
    grep -vxFf "$OUT/kt-bad.txt" "$OUT/kt.args" > "$OUT/kt.args2"; mv "$OUT/kt.args2" "$OUT/kt.args"
    rm -rf "$OUT/kt"; mkdir -p "$OUT/kt"; KT_OK=1
    java -Xmx${KT_XMX:-4g} -cp "$(cat "$OUT/kc.txt")" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler @"$OUT/kt.args" > "$OUT/kotlin.log" 2>&1 || KT_OK=0
    cat "$OUT/kotlin.log" >> "$OUT/kotlin-all.log"
  done
  if [ $KROUNDS -gt 1 ]; then mv "$OUT/kotlin-all.log" "$OUT/kotlin.log"; fi
  KT_PARTIAL=$([ $r -gt 1 ] && echo 1 || echo 0)
else : > "$OUT/kotlin.log"; fi
KTCP="$OUT/kt"; [ $KT_OK = 1 ] || KTCP="$PWD/target/classes"
# with -k the Kotlin classes that compile are on javac's path; the Kotlin step counts as failed for the summary
[ "${KT_PARTIAL:-0}" = 1 ] && [ $KT_OK = 1 ] && KT_OK=2
if [ $KT_OK = 0 ] && [ -n "${SKIP_JAVA_IF_KT_FAILS:-}" ]; then : > "$OUT/javac.log"; else
javac -J-Xmx${JAVAC_XMX:-3g} -d "$OUT/jc" -cp "$CP:$KTCP" -proc:none -nowarn -Xlint:none -encoding UTF-8 --release 17 \
  -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW @"$OUT/java.txt" > "$OUT/javac.log" 2>&1
fi
python3 - "$OUT" $KT_OK <<'PY'
import re,sys,os,collections
out,ktok=sys.argv[1],sys.argv[2]=='1'
root=os.getcwd()+'/'
def rel(p): return p[len(root):] if p.startswith(root) else p
count=collections.Counter(); pending=collections.Counter()
ktnames=set()
if not ktok:
    for f in open(out+'/kt.txt').read().split():
        for m in re.finditer(r'^\s*(?:(?:public|internal|private|open|abstract|sealed|data|enum|annotation|inline|value|fun)\s+)*(?:class|interface|object)\s+([A-Za-z_][A-Za-z0-9_]*)',open(f,encoding='utf-8',errors='replace').read(),re.M):
            ktnames.add(m.group(1))
        ktnames.add(os.path.basename(f)[:-3]+'Kt')
for l in open(out+'/kotlin.log',errors='replace'):
    m=re.match(r'^(?:e: )?(?:file://)?([^: ]+\.(?:kt|java)):\d+:\d+:? error: ',l)
    if m: count[os.path.normpath(rel(m.group(1)))]+=1
lines=open(out+'/javac.log',errors='replace').read().split('\n')
for i,l in enumerate(lines):
    m=re.match(r'^([^: ]+\.java):\d+: error: (.*)',l)
    if not m: continue
    f=os.path.normpath(rel(m.group(1))); msg=m.group(2)
    sym=''
    for j in range(i+1,min(i+5,len(lines))):
        s=re.search(r'symbol:\s+(?:class|variable|method)\s+([A-Za-z0-9_]+)',lines[j])
        if s: sym=s.group(1); break
    pk=re.search(r'package ([\w.]+) does not exist',msg)
    if not ktok and ((sym and sym in ktnames) or (msg.startswith('cannot find symbol') and sym in ktnames)): pending[f]+=1
    else: count[f]+=1
# .kt files left out of a later Kotlin round because they name a failing one: counted as kt-pending
if os.path.exists(out+'/kt-cascade.txt'):
    for f in open(out+'/kt-cascade.txt').read().split(): pending[os.path.normpath(f)]+=1
with open(out+'/errors.txt','w') as o:
    for f in sorted(set(count)|set(pending)):
        o.write(f"{count[f]}\t{pending[f]}\t{f}\n")
files=[os.path.normpath(rel(l.strip())) for l in open(out+'/files.txt') if '/generated-sources/' not in l]
clean=[f for f in files if count[f]==0 and pending[f]==0]
print(f"kotlin step: {'ok' if ktok else 'FAILED'}; files: {len(files)}, with errors: {sum(1 for f in files if count[f])}, only kt-pending: {sum(1 for f in files if not count[f] and pending[f])}, clean: {len(clean)}")
print(f"errors: {sum(count.values())} (+{sum(pending.values())} kt-pending). Per file: {out}/errors.txt (errors, kt-pending, file); logs: {out}/kotlin.log, {out}/javac.log")
PY
