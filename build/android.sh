#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by maven-antrun-plugin in generate-sources:
# unpack the AARs, make R and the resources apk with Debian's aapt, compile the Kotlin sources with the
# kotlinx.android.synthetic plugin, and run ButterKnife's processor on the compiled EqualizerActivity.
# COMPILE_CP and PLUGIN_CP come from Maven (the compile class path, and the compilers' own class path).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r $T/generated-sources/butterknife

res_args=(-S src/main/res)
packages=()
unpack() { # $1: aar, $2: folder its classes go to
    local dir=$T/aar-x/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    # unzip says 11 when a jar has no META-INF to leave out.
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do unpack "$aar" $T/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -J $T/generated-sources/r "${res_args[@]}" --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.torberix.musicdownloader
PROPS

extensions=$(tr ':' '\n' <<<"$PLUGIN_CP" | grep '/kotlin-android-extensions-[0-9.]*\.jar$')
find src/main/java stubs $T/generated-sources/r \( -name '*.kt' -o -name '*.java' \) ! -name 'R$id.java' > $T/kotlin-sources.txt
rm -rf $T/kotlin-classes
java -cp "$PLUGIN_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -Xskip-metadata-version-check \
    -jvm-target 1.8 -Xnullability-annotations=@android.annotation:ignore -classpath "$COMPILE_CP" -d $T/kotlin-classes \
    -Xplugin="$extensions" -P plugin:org.jetbrains.kotlin.android:package=com.torberix.musicdownloader \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    @$T/kotlin-sources.txt
cp -r $T/kotlin-classes/. $T/classes/

opens=()
for p in code comp file main model parser processing tree util; do
    opens+=("-J--add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED")
done
javac "${opens[@]}" -proc:only -processorpath "$PLUGIN_CP" -cp "$T/classes:$COMPILE_CP" \
    -s $T/generated-sources/butterknife -d $T/butterknife-out \
    com.torberix.musicdownloader.ui.EqualizerFragment.EqualizerActivity
