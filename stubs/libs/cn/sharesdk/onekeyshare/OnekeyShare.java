// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not on Maven Central). The real one
// opens the share-platform sheet; here there are no platforms. It keeps what it was asked to share,
// and show() logs it and keeps this share in `lastShown`.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

    public static OnekeyShare lastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imagePath;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share: title=" + title + ", titleUrl=" + titleUrl + ", text=" + text
                + ", url=" + url + ", imagePath=" + imagePath);
        lastShown = this;
    }
}
