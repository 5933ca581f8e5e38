// Stand-in for FlycoTabLayout (not on Maven Central): the tab select listener.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
