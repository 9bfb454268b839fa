#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copies the AARs to target/aar and target/test-aar:
# puts each AAR's classes.jar on the class path (target/classes, or target/test-classes for
# the test AARs) and links the app's and the AARs' res/ with aapt into target/resources.ap_,
# with R for the app and for each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for scope in aar test-aar; do
    out=classes; [ $scope = test-aar ] && out=test-classes
    for aar in $scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
        [ $scope = aar ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # aapt 1 rejects <id name="…"/>, which means <item type="id" name="…"/>
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$dir/res")
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
