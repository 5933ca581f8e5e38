/*
 * Declares what RecoLive offers and its engines implement: setup and status queries, the video
 * window, start and stop, audio and video, messages, file transfer and snapshots.
 */
package com.weltarix.p2p;

import android.content.Context;
import android.view.View;

public interface RecoLiveInterface {

    /**
     * Mode values for serverNetMode; RecoLive passes the mode to the engine without reading it.
     */
    int SERVER_NET_AUTO = 0;

    int SERVER_NET_REPLY_MODE = 2;

    void setLiveEventListener(RecoLive.RecoLiveEvent listener);


    void serverNetMode(int mode);

    boolean isInitSuccess();

    boolean isLogined();

    boolean isConnected();


    boolean init( Context context, String serverAddress, String devID);

    void init(Context context, String devID, String username, String passwd);

    void init(Context context,
              String serverAddress,
              String devID,
              String username,
              String passwd);

    void checkDeviceIsOnline(String deviceId);

    View createWnd(int width, int height);

    View createWnd();

    void destroyWnd();

    boolean start();

    boolean start(String param);

    void stop();

    void clean();

    boolean startVideo();

    void stopVideo();

    boolean startAudio();

    void stopAudio();

    boolean sendMessage(String message);

    int acceptFile(String remotePath);

    int requestGetFile(String remotePath, String localPath);

    int requestPutFile(String localPath, String remotePath);

    void rejectFile();

    void cancelFile();

    boolean snapShot(String path);
}
