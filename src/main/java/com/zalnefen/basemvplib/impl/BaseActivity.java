/*
 * Base for MVP activities: onCreate registers the activity with AppActivityManager, inflates
 * getLayoutResId, binds views with ButterKnife, takes the presenter from initInjector and attaches
 * it before initData runs. onDestroy detaches the presenter and unregisters the activity. It also
 * offers a click debounce, status-bar colouring and start helpers that apply a transition
 * animation.
 */
package com.zalnefen.basemvplib.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.zalnefen.basemvplib.AppActivityManager;
import com.zalnefen.basemvplib.IPresenter;
import com.zalnefen.basemvplib.IView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BaseActivity<T extends IPresenter> extends RxAppCompatActivity implements IView {
    /**
     * May be null when initInjector returns null; attaching and detaching both skip a null
     * presenter.
     */
    public T mPresenter;
    protected long lastClickTime = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Same order as BaseFragment: layout and views first, then the presenter, then initData.
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so the activity is already in the manager's list if
        // setContentView or binding throws.
        AppActivityManager.getInstance().addActivity(this);
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        mPresenter = initInjector();
        attachView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter stays attached through super.onDestroy and is released after it; the
        // activity then leaves the manager's list.
        detachView();
        AppActivityManager.getInstance().removeActivity(this);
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

    protected abstract int getLayoutResId();

    /**
     * Returning null is allowed and means the activity has no presenter.
     */
    protected abstract T initInjector();

    protected abstract void initData();

    @Override
    public Context getContext() {
        return this;
    }

    public boolean fastClick() {
        // Clicks within 800 ms of the last accepted click are rejected and do not restart the
        // window.
        if (System.currentTimeMillis() - lastClickTime < 800L) {
            // Example: after a click accepted at 1000 ms, clicks at 1500 and 1790 are rejected,
            // and one at 1800 is accepted and becomes the new start.
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Colours the status bar; 0 (transparent) is the normal state.
     */
    public void setStatusBar(int color) {
        // Below Lollipop the call does nothing. The window flag is needed for setStatusBarColor to
        // take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    public void setStatusBar() {
        setStatusBar(Color.TRANSPARENT);
    }

    public void startActivityByAnim(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        // overridePendingTransition has to follow the start call to apply to that transition.
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void startActivityForResultByAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }
}
