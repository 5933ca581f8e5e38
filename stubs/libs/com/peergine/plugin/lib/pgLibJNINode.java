// Stand-in for Peergine's pgLibJNINode (the native P2P node, not on Maven Central; not rebuilt).
// Initialize answers whether the plugin can be used: the stand-in always can, given a context.
// A node keeps the objects added to it; ObjectRequest answers 0 for an object it holds and -1
// otherwise (requests change nothing here).
package com.peergine.plugin.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class pgLibJNINode {

    private final Map<String, String> objects = new HashMap<>();

    public static boolean Initialize(Context context) {
        return context != null;
    }

    public static void Clean() {
    }

    public boolean ObjectAdd(String obj, String cls, String group, int flag) {
        if (objects.containsKey(obj)) {
            return false;
        }
        objects.put(obj, cls);
        return true;
    }

    public int ObjectRequest(String obj, int method, String data, String param) {
        return objects.containsKey(obj) ? 0 : -1;
    }

    public void ObjectDelete(String obj) {
        objects.remove(obj);
    }
}
