package com.zalnefen.basemvplib;

import android.content.Context;

/**
 * What a presenter needs from its view: a context. Fragments and activities already have it.
 */
public interface IView {
    Context getContext();
}
