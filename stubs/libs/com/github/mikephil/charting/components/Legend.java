// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// Kept only: the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
