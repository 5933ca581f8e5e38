/*
 * Adapts the Peergine multi-live render library to the RecoLiveInterface contract: a token is
 * fetched over Retrofit, the native node is initialised, one device is connected, and video,
 * audio, snapshots, messages and file transfers are driven against it. The devId, peer and
 * recvPath fields carry the current device, transfer peer and receiving path between calls and
 * native callbacks. Native events arrive in one listener that updates the login flag and forwards
 * each action to the registered RecoLiveEvent. Calls must follow the order init, then start, then
 * media or file operations; clean or stop tears them down.
 */
package com.weltarix.p2p.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.peergine.android.livemulti.pgLibLiveMultiRender;
import com.peergine.android.livemulti.pgLibLiveMultiView;
import com.peergine.plugin.lib.pgLibJNINode;
import com.weltarix.p2p.RecoLive;
import com.weltarix.p2p.RecoLiveInterface;
import com.weltarix.p2p.auth.GetTokenBean;
import com.weltarix.p2p.auth.RequestInterface;
import com.weltarix.p2p.utils.LogManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 基于 Peergine 多直播端接口的 RecoLive 实现
 */

public class RecoLivePGImplMulti implements RecoLiveInterface {

    /**
     * Tag shared by the lifecycle logs and by the MD5 failure log in MD5_32.
     */
    public static final String TAG = "RecoLivePGImpl";

    /**
     * initOKHttpClient must run before the Retrofit builder, which reads the client field. A null
     * or empty baseUrl falls back to TOKEN_SERVER_COM, so only a non-empty value overrides the
     * token server.
     */
    public RecoLivePGImplMulti(String baseUrl, boolean debug) {
        this.debug = debug;
        initOKHttpClient();
        this.request = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(baseUrl) ? TOKEN_SERVER_COM : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RequestInterface.class);
    }

    public RecoLive.RecoLiveEvent getOnEvent() {
        return onEvent;
    }

    @Override
    public void setLiveEventListener(RecoLive.RecoLiveEvent onEvent) {
        this.onEvent = onEvent;
    }

    @Override
    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    @Override
    public boolean isLogined() {
        return isLogined;
    }

    @Override
    public boolean isConnected() {
        // The native call reports success as 0 for the currently stored devId; any other code
        // reads as not connected.
        return multiLive.Connected(devId) == 0 ? true : false;
    }

    public void setIsInitSuccess(boolean isInitSuccess) {
        this.isInitSuccess = isInitSuccess;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    @Override
    public boolean init(Context context, String serverAddr, String token) {
        // Must be assigned before checkPlugin, which passes this field to the native node's
        // Initialize.
        this.context = context;
        checkPlugin();
        // The listener is set before clean and Initialize, so events raised during start-up
        // already reach mDefaultEvent.
        multiLive.SetEventListener(mDefaultEvent);
        clean();
        // Options are concatenated in a fixed order. With both flags set the string becomes
        // "(SingleMode){1}(Debug){1}"; with neither it stays empty.
        StringBuffer buffer = new StringBuffer();
        if (singleMode) {
            buffer.append("(SingleMode){1}");
        }
        if (debug) {
            buffer.append("(Debug){1}");
        }
        int code = multiLive.Initialize(token, "XXXX", serverAddr, "", 3, buffer.toString(), this.context);
        // A non-zero code means the native side refused the token or address. clean runs again so
        // flags and native state end up reset.
        if (code != 0) {
            isInitSuccess = false;
            clean();
            Log.e("RecoLive", "init failed...init failed...init failed...init failed...init failed...:" + serverAddr);
            return false;
        }else {
            Log.e("RecoLive", "init success...init success...init success...init success...init success...");
            // Display mode and server strategy are applied only after a successful Initialize,
            // because VideoShowMode needs the node that Initialize creates.
            VideoShowMode(2);//设置显示类型
            serverNetMode(SERVER_NET_AUTO);//自动服务器选择策略
            isInitSuccess = true;
            return true;
        }
    }

    /**
     * Sends a single request through a short-lived Video object named "_vTemp". If ObjectAdd
     * fails, nothing is sent and no error is reported. The object is deleted right after the
     * request, so repeated calls do not leave it behind.
     */
    private void VideoShowMode(int nMode) {
        pgLibJNINode node = multiLive.GetNode();
        if (node != null) {
            String szObj = "_vTemp";
            if (node.ObjectAdd(szObj, "PG_CLASS_Video", "", 0)) {
                node.ObjectRequest(szObj, 2, "(Item){10}(Value){" + nMode + "}", "");
                node.ObjectDelete(szObj);
            }
            node = null;
        }
    }

    @Override
    @Deprecated
    public boolean start() {
        boolean ret = false;
        if (isStartLive) {
            return true;
        }
        if (multiLive.Connect(devId) == 0) {
            ret = true;
        } else {
            ret = false;
        }
        if (!ret) {
            isStartLive = false;
        } else {
            isStartLive = true;
        }
        Log.d("RecoLive","LiveStart: start:"+ret);
        return ret;
    }

    @Override
    public boolean start(String devId) {
        if (isStartLive) {
            return true;
        }
        this.devId = devId;
        boolean bOK = false;
        // Connect returning 0 counts as success; isStartLive then guards stop so that Disconnect
        // is issued only for a device that was connected.
        if (multiLive.Connect(this.devId) == 0) {
            bOK = true;
        } else {
            bOK = false;
        }
        if (!bOK) {
            isStartLive = false;
        } else {
            isStartLive = true;
        }
        Log.d("RecoLive","LiveStart: start:"+bOK);
        return bOK;
    }

    @Override
    public void serverNetMode(int nMode) {

    }

    @Override
    public void init(final Context context, final String serverAddr,String deviceId, String mobile, String password) {
        // Disconnects any device other than deviceId before the new token is requested, so the old
        // session is not kept across accounts or devices.
        handleDevIdChanged(deviceId);
        final String key = getKey(deviceId, mobile, password, "1");
        request.getToken(mobile, password, deviceId, key, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetTokenBean>() {
                    @Override
                    public void accept(GetTokenBean getTokenBean) throws Exception {
                        boolean result = false;
                        // Only success == 1 proceeds to native initialisation. Any other value
                        // reports false together with the server's message.
                        if (getTokenBean.getSuccess() == 1){
                            String token = getTokenBean.getData().getToken();
                            result = RecoLivePGImplMulti.this.init(context, serverAddr, token);
                        }
                        if (onEvent != null){
                            onEvent.onInit(result, getTokenBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures land here, and the caller receives a fixed
                        // message instead of the throwable.
                        Log.d("RecoLive","网络请求失败:"+throwable.toString());
                        if (onEvent != null){
                            onEvent.onInit(false, "网络请求失败");
                        }
                    }
                });
    }

    @Override
    public void init(Context context, String deviceId, String mobile, String password) {
        // A null serverAddr is passed through unchanged to the synchronous init and on to
        // Initialize.
        init(context, null, deviceId, mobile, password);
    }

    @Override
    public View createWnd() {
        return createWnd(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View createWnd(int width, int height) {
        if (window == null) {
            window = pgLibLiveMultiView.Get("pgLibLiveMultiView");
        }
        return window;
    }

    @Override
    public void destroyWnd() {
        if (window != null) {
            // The field is cleared after release, so a later createWnd obtains a fresh view
            // instead of reusing the released one.
            pgLibLiveMultiView.Release(window);
            window = null;
        }
    }

    @Override
    public boolean startVideo() {
        // Renders the stored devId's stream into the cached window, so createWnd and a successful
        // start should come first; 0 means success.
        return multiLive.VideoStart(devId, 0, "(MaxStream){0}", window) == 0 ? true : false;
    }

    @Override
    public void stopVideo() {
        multiLive.VideoStop(devId, 0);
    }

    @Override
    public boolean startAudio() {
        // Passes fixed options for the device's audio stream, and succeeds only on a return of 0.
        return multiLive.AudioStart(devId, 0, "(SpeechSelf){0}(RenderSpeech){0}") == 0 ? true : false;
    }

    @Override
    public void stopAudio() {
        multiLive.AudioStop(devId, 0);
    }

    @Override
    public boolean snapShot(String path) {
        // The native layer writes the image to path; completion is signalled later through the
        // "VideoCamera" event and onSnapShot.
        return multiLive.VideoCamera(devId, 0, path) == 0 ? true : false;
    }


    @Override
    public void checkDeviceIsOnline(String deviceId) {

    }

    private OkHttpClient client;
    private RequestInterface request;


    private void initOKHttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Builds the signing key for the token request. The four pairs are sorted case-insensitively
     * and joined as name=value with "&", then hashed. For device D, phone M, password P and vi "1"
     * the hashed text is "equipmentno=D&password=P&phoneNo=M&vi=1". A null argument is appended as
     * the text "null".
     */
    private String getKey(String equipmentno, String phoneNo, String password, String vi){
        HashMap<String, String> keyMap = new HashMap<>();
        keyMap.put("phoneNo", phoneNo);
        keyMap.put("password", password);
        keyMap.put("equipmentno", equipmentno);
        keyMap.put("vi", vi);

        ArrayList<String> keyList = new ArrayList<>();
        keyList.addAll(keyMap.keySet());

        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        StringBuilder keyStr = new StringBuilder();
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = keyMap.get(keyList.get(i));
            if (i != 0){
                keyStr.append("&");
            }
            keyStr.append(key);
            keyStr.append("=");
            keyStr.append(value);
        }
        return MD5_32(keyStr.toString());
    }

    // 调用toLowerCase()方法将大写转换为小写字符
    private static String MD5_32(String str){
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            StringBuilder hexStr = new StringBuilder();
            byte[] bytes = md5.digest();
            for (byte item : bytes){
                int j = item & 0xff | 0x00;
                hexStr.append(Integer.toHexString(j >> 4 & 0xf));
                hexStr.append(Integer.toHexString(j & 0xf));
            }
            return hexStr.toString().toLowerCase(Locale.getDefault());
        }catch (Exception e){
            Log.d(TAG, "获取MD5失败.原因为"+e.getMessage());
        }
        return null;
    }




    /**
     * Returns true and does nothing when the device matches the stored one. Otherwise it
     * disconnects the old session first and then records the new id, so the old id is still
     * available to stop.
     */
    private boolean handleDevIdChanged(String devId) {
        if (this.devId != null && this.devId.equals(devId)) {
            return true;
        }
        stop();
        this.devId = devId;
        return false;
    }

    @Override
    public void stop() {
        Log.e(TAG, "stop");
        // Disconnect runs only for a session this object started, but the flag is cleared
        // unconditionally so a later start may try again.
        if (isStartLive) {
            multiLive.Disconnect(devId);
        }
        isStartLive = false;
    }

    @Override
    public void clean() {
        // The order matters: video is stopped and the device disconnected while the node still
        // exists, and only then does Clean release the native node. Both status flags are reset,
        // so isInitSuccess and isLogined read false until the next successful init and login.
        Log.e(TAG, "clean");
        stopVideo();
        stop();
        multiLive.Clean();
        isLogined = false;
        isInitSuccess = false;
    }

    @Override
    public boolean sendMessage(String msg) {
        // The message is addressed with the fixed "LIVE" tag; 0 means accepted for sending.
        return multiLive.MessageSend(msg, "LIVE") == 0 ? true : false;
    }

    @Override
    public int acceptFile(String path) {
        // Records the destination so that a later FileAbort for this path deletes the partial
        // file. The peer comes from the most recent FilePutRequest event.
        recvPath = path;
        return multiLive.FileAccept(peer, path);
    }

    @Override
    public int requestGetFile(String peerPath, String localPath) {
        // recvPath is set here too, because the local file is the receiving side of a get.
        recvPath = localPath;
        int nRet = multiLive.FileGetRequest(peer, localPath, peerPath);
        if (nRet < 0) {
            nRet = 0;
        }
        if (nRet != 0) {
            Log.e("RecoLive", "File get request failed code:" + nRet);
        }
        return nRet;
    }

    @Override
    public int requestPutFile(String peerPath, String localPath) {
        // recvPath is not updated, so an aborted upload never deletes its local source file.
        int nRet = multiLive.FilePutRequest(peer, localPath, peerPath);
        if (nRet < 0) {
            nRet = 0;
        }
        if (nRet != 0) {
            Log.e("RecoLive", "File put request failed code:" + nRet);
        }
        return nRet;
    }

    @Override
    public void rejectFile() {
        multiLive.FileReject(devId, 256);
    }

    @Override
    public void cancelFile() {
        // Cancels the transfer with the peer recorded by the last FilePutRequest event.
        multiLive.FileCancel(peer);
    }


    private Context context;
    private boolean hasCheckPlugin = false;

    /**
     * Probes the native plugin by initialising and immediately cleaning a node. Only success is
     * cached; after a failure the next call probes again.
     */
    private boolean checkPlugin() {
        if (hasCheckPlugin) {
            return hasCheckPlugin;
        }
        if (pgLibJNINode.Initialize(context)) {
            pgLibJNINode.Clean();
            this.hasCheckPlugin = true;
            return true;
        } else {
            this.hasCheckPlugin = false;
            return false;
        }
    }

    private static class LogInterceptor implements Interceptor{
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.i("LogUtils--> ", "request:" + request.toString());
            if("POST".equals(request.method())) {
                StringBuilder sb = new StringBuilder();
                if (request.body() instanceof FormBody) {
                    FormBody body = (FormBody) request.body();
                    for (int i = 0; i < body.size(); i++) {
                        sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                    }
                    sb.delete(sb.length() - 1, sb.length());
                    Log.i("LogUtils--> ", "RequestParams:{" + sb.toString() + "}");
                }
            }

            Response response = chain.proceed(chain.request());
            MediaType mediaType = response.body().contentType();
            String content = response.body().string();
            Log.i("LogUtils--> ", "response body:" + content);

            if (response.body() != null) {
                ResponseBody body = ResponseBody.create(mediaType, content);
                return response.newBuilder().body(body).build();
            }
            return response;
        }
    }

    //////////////// Event Listener Start

    private pgLibLiveMultiRender.OnEventListener mDefaultEvent = new pgLibLiveMultiRender.OnEventListener() {
        @Override
        public void event(String sAct, String sData, String sPeer) {
            Log.e(TAG, "Go GO GO OnEvent: Act=" + sAct + ", Data=" + sData + ", sPeer=" + sPeer);
            // Trimmed once here, so every comparison below ignores surrounding whitespace in the
            // action name.
            sAct = sAct.trim();
            if (sAct.equals("VideoStatus")) {

            } else if (sAct.equals("Notify")) {
                if (onEvent != null) {
                    // "Notify" and "Message" both reach the listener through onNotify, so the
                    // listener cannot tell them apart.
                    onEvent.onNotify(sData);
                }
            } else if (sAct.equals("RenderJoin")) {

            } else if (sAct.equals("RenderLeave")) {

            } else if (sAct.equals("Message")) {
                if (onEvent != null) {
                    onEvent.onNotify(sData);
                }
            } else if (sAct.equals("Login")) {
                // An empty data field marks a successful login.
                if (TextUtils.isEmpty(sData)) {
                    isLogined = true;
                } else {
                    // Error data: the login failed, so it is neither flagged nor reported.
                    Log.e(TAG, "empty data:"+isLogined);
                    return;
                }
                isLogined = true;
                if (onEvent != null) {
                    Log.e(TAG, "onEvent.onLogin();;1");
                    onEvent.onLogin();
                    Log.e(TAG, "onEvent.onLogin();;2");
                }
                Log.e(TAG, "event isLogined:"+isLogined);
            } else if (sAct.equals("Logout")) {
                // Only Logout clears the login flag from the event side; clean resets it as well.
                isLogined = false;
                if (onEvent != null) {
                    onEvent.onLogout();
                }
            } else if (sAct.trim().equals("Connect")) {
                if (onEvent != null) {
                    onEvent.onConnect();
                }
            } else if (sAct.equals("Disconnect")) {
                if (onEvent != null) {
                    onEvent.onDisconnected();
                }
            } else if (sAct.equals("Offline")) {
                if (onEvent != null) {
                    onEvent.onOffLine();
                }
            } else if (sAct.equals("LanScanResult")) {

            } else if (sAct.equals("ForwardAllocReply")) {
                Log.d("pgLiveRender", "ForwardAllocReply: " + sData);
            } else if (sAct.equals("ForwardFreeReply")) {
                Log.d("pgLiveRender", "ForwardFreeReply: " + sData);
            } else if (sAct.equals("FilePutRequest")) {
                // The sender is stored before the listener is notified, so acceptFile or
                // cancelFile called from within onFilePutRequest already address this peer.
                peer = sPeer;
                FilePutRequest(sData);
            } else if (sAct.equals("FileAccept")) {
                FileAccept();
            } else if (sAct.equals("FileReject")) {
                FileReject();
            } else if (sAct.equals("FileAbort")) {
                FileAbort(sData);
            } else if (sAct.equals("FileFinish")) {
                FileFinish();
            } else if (sAct.equals("FileProgress")) {
                FileProgress(sData);
            } else if (sAct.equals("VideoCamera")) {
                VideoCamera(sData);
            }
        }
    };

    /**
     * Passes on only the "peerpath" value. It is "" when the data carries no such key.
     */
    private void FilePutRequest(String sData) {
        String sPeerPath = "";
        sPeerPath = getcontent(sData, "peerpath");
        if (onEvent != null) {
            onEvent.onFilePutRequest(sPeerPath);
        }
    };

    private void FileAccept() {
        if (onEvent != null) {
            onEvent.onFileAccept();
        }
    };

    private void FileReject() {
        if (onEvent != null) {
            onEvent.onFileReject();
        }
    };

    /**
     * Deletes the local file only when the aborted path matches recvPath. File.equals compares
     * normalised path strings, not canonical locations, so a different spelling of the same file
     * is not deleted. The listener is notified whether or not anything was deleted.
     */
    private void FileAbort(String sData) {

        String sPath = getcontent(sData, "path");

        if (!TextUtils.isEmpty(sPath) && !TextUtils.isEmpty(recvPath)
                && new File(sPath).equals(new File(recvPath))) {
            File file = new File(recvPath);
            if (file.exists()) {
                file.delete();
            }
        }

        if (onEvent != null) {
            onEvent.onFileAbort();
        }
    };

    private void FileFinish() {
        if (onEvent != null) {
            onEvent.onFileFinish();
        }
    }

    /**
     * Expects data such as "path=/x&total=100&position=40", which is reported as
     * onFileProgress("/x", 100, 40). A missing path is passed on as "".
     */
    private void FileProgress(String sData) {
        int nTotal = 0,nPosition = 0;
        String sPath = "",sTotal = "",sPosition = "";
        sPath = getcontent(sData, "path");
        sTotal = getcontent(sData, "total");
        sPosition = getcontent(sData, "position");


        // getcontent returns "" for a missing key and parseInt rejects it, as it does a size past
        // int (a file over 2 GB): such progress is not reported.
        try {
            nTotal = Integer.parseInt(sTotal);
            nPosition = Integer.parseInt(sPosition);
        } catch (NumberFormatException e) {
            return;
        }
        if (onEvent != null) {
            onEvent.onFileProgress(sPath, nTotal, nPosition);
        }
    }


    private void VideoCamera(String sData) {
        // The raw event data is forwarded unparsed to onSnapShot.
        if (onEvent != null) {
            onEvent.onSnapShot(sData);
        }
    }


    private static final String START_TO_CONNECT_KEY = "Start to Connect";
    private static final String INIT_TO_LOGIN_KEY = "Init to Login";

    ////多直播端直播事件
    private RecoLive.RecoLiveEvent onEvent;

    /**
     * Single native renderer, created with the object, used for every device call. clean releases
     * its native state, but the Java instance is reused by later init calls.
     */
    private pgLibLiveMultiRender multiLive = new pgLibLiveMultiRender();//直播渲染

    /**
     * Starts as "" rather than null, so the first handleDevIdChanged with a real id still calls
     * stop, which does nothing while no session is active.
     */
    private String devId = "";

    /**
     * Cached view shared by createWnd, startVideo and destroyWnd.
     */
    private SurfaceView window;//显示框

    /**
     * Guards start and stop. It is true only between a Connect that returned 0 and the next stop.
     */
    private boolean isStartLive = false;

    private boolean singleMode = false;

    private boolean debug = false;

    private boolean isLogined = false;

    private boolean isInitSuccess = false;

    /**
     * Peer of the latest FilePutRequest event, used by acceptFile, requestGetFile, requestPutFile
     * and cancelFile.
     */
    private String peer = "";

    /**
     * Local path of the current incoming transfer. FileAbort compares against it before deleting
     * anything.
     */
    private String recvPath = "";

    private LogManager logManager = new LogManager();






    //////////////// Util
    public String getcontent(String body,String key){

        // Pairs are split on '&' and then on the first '='. The first pair whose name matches
        // exactly wins. A missing key or value yields "", and "a=b=c" yields "b=c" for key "a".
        String keyPairText[] = body.split("&");
        // Stays "" when no pair matches.
        String value = "";
        for (int i = 0; i < keyPairText.length; i++) {
            String keyValue[] = keyPairText[i].split("=", 2);
            if (keyValue[0].equals(key)){
                value = keyValue.length > 1 ? keyValue[1] : "";
                break;
            }
        }
        return value;
    }


    ///////////// 逻辑常量
    public static final String TOKEN_SERVER_COM = "https://token-global.example/";
    public static final String TOKEN_SERVER_CN = "https://token-cn.example/";

    public static final String P2P_SERVER = "p2p-server.example:7781";

    /**
     * Passed to serverNetMode after a successful Initialize.
     */
    public static final int SERVER_NET_AUTO = 0;
    public static final int SERVER_NET_REPLY_MODE = 2;

}
