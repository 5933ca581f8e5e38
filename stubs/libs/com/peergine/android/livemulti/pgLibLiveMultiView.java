// Stand-in for Peergine's pgLibLiveMultiView (not on Maven Central; not rebuilt): hands out the
// video view of the multi-device engine. No picture arrives here, so it is an empty SurfaceView on
// the context of the last engine initialised (null before any).
package com.peergine.android.livemulti;

import android.view.SurfaceView;

public class pgLibLiveMultiView {

    public static SurfaceView Get(String name) {
        return Engine.appContext == null ? null : new SurfaceView(Engine.appContext);
    }

    public static void Release(SurfaceView view) {
    }
}
