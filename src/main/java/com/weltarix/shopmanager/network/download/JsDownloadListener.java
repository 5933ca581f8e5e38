/*
 * Callbacks reporting a download's start with its length, its progress, its success, or a failure
 * message.
 */
package com.weltarix.shopmanager.network.download;

public interface JsDownloadListener {
    void onStartDownload(long length);
    void onProgress(int progress);
    void onSuccess();
    void onFail(String errorInfo);
}
