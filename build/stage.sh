#!/usr/bin/env bash
# Run by Maven in generate-sources: copies the files named in build/sources.txt (paths under src/main/java)
# and everything under stubs/ into the staged source folder that Maven compiles.
set -euo pipefail
cd "$(dirname "$0")/.."
DEST=$1; LIST=$(realpath "${2:-build/sources.txt}")
rm -rf "$DEST"; mkdir -p "$DEST"
(cd src/main/java && grep -v "^\s*$" "$LIST" | tr '\n' '\0' | xargs -0 cp --parents -p -t "$DEST")
(cd stubs && find . -type f \( -name '*.java' -o -name '*.kt' \) -print0 | xargs -0 -r cp --parents -p -t "$DEST")
