/*
 * Holds the attached view, cast to the subclass's view type, from attachView until detachView
 * clears it.
 */
package com.zalnefen.basemvplib.impl;

import android.support.annotation.NonNull;

import com.zalnefen.basemvplib.IPresenter;
import com.zalnefen.basemvplib.IView;

public abstract class BasePresenterImpl<T extends IView> implements IPresenter {
    protected T mView;

    @Override
    public void attachView(@NonNull IView iView) {
        mView = (T) iView;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}
