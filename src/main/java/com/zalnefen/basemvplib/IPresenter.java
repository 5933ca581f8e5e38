package com.zalnefen.basemvplib;

/**
 * A presenter is attached to its view after creation and detached when the view is destroyed.
 */
public interface IPresenter {
    void attachView(IView view);

    void detachView();
}
