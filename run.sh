#!/bin/bash
# Starts the Eclipse 4.34 IDE workbench with this plug-in, from target/plugins (output of
# `mvn package`), in this folder, where settings.xml is read. Needs DISPLAY (e.g. Xvfb :99).
set -eu; cd "$(dirname "$0")"
P="$PWD/target/plugins"; RUN="${RUN_DIR:-$PWD/target/run}"; mkdir -p "$RUN/configuration"
# the SVG Canvas opens the temporary SVG file named in settings.xml: an empty drawing until a GML file is opened
svg=$(sed -n 's:.*<tempsvgfile>\(.*\)</tempsvgfile>.*:\1:p' settings.xml)
[ -f "$svg" ] || echo '<svg xmlns="http://www.w3.org/2000/svg" width="1000" height="500" viewBox="0 0 1000 1000"><g/></svg>' > "$svg"
bundles=()
for j in "$P"/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi-[0-9]*) ;;   # the framework itself is not listed
    org.apache.felix.scr-[0-9]*|org.eclipse.equinox.common-[0-9]*|org.eclipse.equinox.event-[0-9]*)
      bundles+=("reference:file:$j@2:start") ;;
    org.eclipse.core.runtime-[0-9]*) bundles+=("reference:file:$j@start") ;;
    *) bundles+=("reference:file:$j") ;;   # lazy bundles get started by Equinox on first class load
  esac
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' \
  "$(IFS=,; echo "${bundles[*]}")" > "$RUN/configuration/config.ini"
exec java ${JAVA_OPTS:-} -jar "$P"/org.eclipse.osgi-[0-9]*.jar \
  -configuration "$RUN/configuration" -data "$RUN/workspace" -consoleLog -clean -clearPersistedState "$@"
