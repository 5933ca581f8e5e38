/*
 * Presenter contract that adds a single request() call to the base IPresenter.
 */
package com.weltarix.shopmanager.base.presenter;

import com.zalnefen.basemvplib.IPresenter;

public interface IRequestPresenter extends IPresenter {
    void request();
}
