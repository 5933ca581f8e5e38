// Stand-in for the Mob SDK's obfuscated string table com.mob.commons.StringTable (not on Maven
// Central). The real table hides every literal behind an index; none is decoded here and no plain
// text takes its place: each index gives an opaque key of its own, "st_" + index. So
// DeviceIdProvider's provider URI, column names and broadcast names match nothing on this device.
package com.mob.commons;

public class StringTable {

    public static String get(int index) {
        return "st_" + index;
    }
}
