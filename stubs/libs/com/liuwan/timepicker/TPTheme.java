// Stand-in for the liuwan timepicker (not on Maven Central): the picker's text colours.
package com.liuwan.timepicker;

public interface TPTheme {
    int colorTextNormal();

    int colorTextSelect();
}
