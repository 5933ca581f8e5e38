/*
 * Reports a request start and then success to the view straight away, making no network call, so
 * request() always ends in success.
 */
package com.weltarix.shopmanager.presenterimpl

import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.presenter.IRequestPresenter
import com.weltarix.shopmanager.base.view.IRequestView

/**
 * @Package: com.weltarix.shopmanager.presenterimpl
 * @ClassName: CheckPhonePresenterImpl
 * @Description: 检查新手机绑定Presenter实现类
 */
class CheckPhonePresenterImpl : BasePresenterImpl<IRequestView>(), IRequestPresenter {

    override fun request() {

        // TODO 目前没有具体onNext() 操作
        mView.requestNetworkStart()
        // Success follows start right away, so any loading indicator opens and closes at once.
        mView.requestNetworkSuccess()

    }

    override fun detachView() { }

}
