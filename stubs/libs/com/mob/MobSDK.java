// Stand-in for the Mob SDK's MobSDK (com.mob:MobSDK, not on Maven Central): the app calls only
// init(Context) from its Application. The SMS and share stand-ins need no set-up and nothing is
// contacted, so init does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
