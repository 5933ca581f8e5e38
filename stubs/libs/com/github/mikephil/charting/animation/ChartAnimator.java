// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// No animation is run: the phases stay at 1, so charts always draw in full.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
