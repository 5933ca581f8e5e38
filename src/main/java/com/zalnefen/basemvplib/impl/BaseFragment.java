/*
 * Base fragment that ties an MVP presenter to the fragment lifecycle. onCreateView keeps the
 * subclass's view, and onViewCreated binds views, obtains the presenter, attaches it, then runs
 * initData. onDestroy detaches the presenter, and fastClick debounces clicks.
 */
package com.zalnefen.basemvplib.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zalnefen.basemvplib.IPresenter;
import com.zalnefen.basemvplib.IView;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment<T extends IPresenter> extends RxFragment implements IView {
    public T mPresenter;
    protected View view;
    /**
     * Kept from onCreateView so subclasses can read it later, for example in initData.
     */
    protected Bundle savedInstanceState;
    protected long lastClickTime = 0L;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        return view = createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and the presenter attached before initData, so both are ready when
        // subclass data setup runs.
        initSDK();
        mPresenter = initInjector();
        attachView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching happens in onDestroy, not onDestroyView, so the presenter keeps its view until
        // the fragment itself is destroyed.
        detachView();
    }

    private void attachView() {
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    private void detachView() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    protected void initSDK() {
        ButterKnife.bind(this, view);
    }

    protected abstract View createView(final LayoutInflater inflater, final ViewGroup container);

    protected abstract T initInjector();

    protected abstract void initData();

    /**
     * With the last accepted click at 1000 ms, a call at 1500 returns true and keeps the time. A
     * call at 1800 returns false and records 1800. The initial 0 lets the first click pass.
     */
    public boolean fastClick() {
        if (System.currentTimeMillis() - lastClickTime < 800L) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
