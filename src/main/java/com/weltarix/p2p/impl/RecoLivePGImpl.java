/*
 * Implements the live-session interface on top of the pgLibLive peer library. It fetches a session
 * token over HTTP, initializes the library, starts a live link to a device id and forwards library
 * events to a RecoLiveEvent listener. The five-argument init signs the credentials into an MD5 key
 * and requests a token through Retrofit with RxJava; on success it calls the three-argument init
 * and reports the outcome through onInit. State lives in flags: init, clean and the Login and
 * Logout events set isInitSuccess and isLogined, isStartLive guards start and stop, and peer and
 * receivePath tie file events to the last transfer.
 */
package com.weltarix.p2p.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.peergine.android.livemulti.pgLibLive;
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
import java.util.List;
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

public class RecoLivePGImpl implements RecoLiveInterface {


    public final static String TAG = "RecoLivePGImpl";
    public static final String TOKEN_SERVER_CN = "https://token-cn.server.example/";
    /**
     * Base URL used when the constructor gets a null or empty token server.
     */
    public static final String TOKEN_SERVER_COM = "https://token.server.example/";
    public static final String P2P_SERVER = "p2p.server.example:7781";
    /**
     * Passed to ServerNetMode after each successful init.
     */
    public final static int SERVER_NET_AUTO = 0;
    public final static int SERVER_NET_REPLY_MODE = 2;


    /**
     * Created once with the object and reused across init and clean calls.
     */
    private pgLibLive live = new pgLibLive();
    private Context context;

    // UI
    private SurfaceView window;

    /**
     * Every callback checks this for null, so events that arrive before a listener is set are
     * dropped.
     */
    private RecoLive.RecoLiveEvent onEvent;

    // flags
    private boolean hasCheckPlugin = false;
    private boolean isInitSuccess = false;
    private boolean isLogined = false;
    /**
     * Starts empty rather than null. start() uses it, and handleDevIdChanged compares against it.
     */
    private String devId = "";
    private boolean isStartLive = false;

    // ACTION_KEY
    private static final String START_TO_CONNECT_KEY = "Start to Connect";
    private static final String INIT_TO_LOGIN_KEY = "Init to Login";
    private LogManager logManager = new LogManager();


    public RecoLive.RecoLiveEvent getOnEvent() {
        return onEvent;
    }

    @Override
    public void setLiveEventListener(RecoLive.RecoLiveEvent listener) {
        onEvent = listener;
    }

    @Override
    public void serverNetMode(int mode) {
        if (live == null) return;
        live.ServerNetMode(mode);
    }

    // get state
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
        // Asks the library directly instead of keeping a flag.
        return live.Connected();
    }

    /**
     * The HTTP client is built first because the Retrofit builder reads the client field. Token
     * responses are converted with Gson and returned as RxJava types.
     */
    public RecoLivePGImpl(String tokenServer, boolean debug) {
        this.debug = debug;
        initOKHttpClient();

        request = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(tokenServer) ? TOKEN_SERVER_COM : tokenServer)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RequestInterface.class);
    }

    public void setIsInitSuccess(final boolean isInitSuccess) {
        this.isInitSuccess = isInitSuccess;
    }

    public void setIsLogined(final boolean isLogined) {
        this.isLogined = isLogined;
    }

    /**
     * Runs the plugin check and sets the event listener, then calls clean() so any earlier session
     * and its flags are dropped before InitializeEx. checkPlugin needs the context, which is why
     * the context is stored first.
     */
    @Override
    public boolean init(final Context context, final String serverAddr, final String token) {
        this.context = context;

        checkPlugin();

        live.SetEventListener(mDefaultEvent);
        clean();
        // The debug option string is passed only when the object was built with debug set;
        // otherwise an empty string goes in.
        final String interfaceMode = debug ? "(Debug){1}" : "";

        if (!live.InitializeEx(
                0,
                token,
                "XXXX",
                serverAddr,
                "",
                3,
                interfaceMode,
                "(MaxStream){0}",
                "(SpeechSelf){0}(RenderSpeech){0}",
                this.context
        )) {
            isInitSuccess = false;
            // The failure path cleans again, so isInitSuccess and isLogined both read false
            // afterwards.
            clean();
            Log.e("RecoLive", "init failed...init failed...init failed...init failed...init failed...:" + serverAddr);
            return false;
        } else {
            Log.e("RecoLive", "init success...init success...init success...init success...init success...");
            // 渲染模式
            VideoShowMode(2);
            // Render mode and network mode are applied before isInitSuccess becomes true.
            serverNetMode(SERVER_NET_AUTO);
            isInitSuccess = true;
            return true;
        }
    }

    /**
     * Applies a video setting through a short-lived object: it adds the object, sends one request
     * with the item and value, then deletes it. If the node is missing or the add fails, nothing
     * is sent.
     */
    private void VideoShowMode(int iShowMode) {
        pgLibJNINode pgNode = this.live.GetNode();
        if (pgNode != null) {
            if (pgNode.ObjectAdd("_vTemp", "PG_CLASS_Video", "", 0)) {
                pgNode.ObjectRequest("_vTemp", 2, "(Item){" + 10 + "}(Value){" + iShowMode + "}", "");
                pgNode.ObjectDelete("_vTemp");
            }
        }
    }

    @Override
    public View createWnd() {
        return createWnd(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View createWnd(final int cx, final int cy) {
        // The first call creates the view. Later calls return the same view and ignore the new
        // size until destroyWnd clears it.
        if (this.window == null) {
            this.window = this.live.WndCreate(0,
                    0, cx,
                    cy);
        }
        return this.window;

    }

    @Override
    public void destroyWnd() {
        if (this.window != null) {
            this.live.WndDestroy();
            this.window = null;
        }
    }

    @Override
    public boolean startVideo() {
        return this.live.VideoStart();
    }

    @Override
    public void stopVideo() {
        this.live.VideoStop();
    }

    @Override
    public boolean startAudio() {
        return this.live.AudioStart();
    }

    @Override
    public void stopAudio() {
        this.live.AudioStop();
    }

    @Override
    public boolean snapShot(String fileName) {
        return this.live.VideoCamera(fileName);
    }

    // start


    @Deprecated // Note: use start(String devId)
    @Override
    public boolean start() {
        // Uses the stored devId. It returns true without restarting while a session is already
        // marked as started.
        if (isStartLive) return true;
        boolean bStart = live.Start(devId);

        if (!bStart) {
            isStartLive = false;
        } else {
            isStartLive = true;
        }
        Log.d("RecoLive", "LiveStart: start:" + bStart);

        return bStart;
    }

    @Override
    public boolean start(final String id) {

        if (isStartLive) return true;
        // The id is stored before Start, so it stays even when Start fails.
        this.devId = id;

        boolean bStart = live.Start(this.devId);
        if (!bStart) {
            isStartLive = false;
        } else {
            isStartLive = true;
        }
        Log.d("RecoLive", "LiveStart: start:" + bStart);

        return bStart;
    }

    /**
     * Delegates with a null server address, which then reaches InitializeEx.
     */
    @Override
    public void init(final Context context, final String devId, final String phoneNo, final String password) {
        init(context, null, devId, phoneNo, password);
    }


    private RequestInterface request;


    @SuppressLint("CheckResult")
    @Override
    public void init(final Context context, final String serverAddr, final String devId, final String phoneNo, final String password) {
        // A different id stops the running live link, so the next start works on the new device.
        handleDevIdChanged(devId);
        // Arguments go in the order getKey declares: device id as equipment, then phone number,
        // password and the version value, which is also sent with the request.
        String key = getKey(devId, phoneNo, password, "1");
        // The request runs on an io thread and its result arrives on the main thread, so the
        // library init and listener calls run there.
        request.getToken(phoneNo, password, devId, key, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetTokenBean>() {
                    @Override
                    public void accept(GetTokenBean tokenBean) throws Exception {
                        boolean result = false;
                        // Only a success code of 1 leads to init with the returned token. Any
                        // other code reports false along with the server's message.
                        if (tokenBean.getSuccess() == 1) {
                            result = init(context, serverAddr, tokenBean.getData().getToken());
                        }
                        if (onEvent != null) {
                            onEvent.onInit(result, tokenBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parsing failure reports init as failed with a fixed message
                        // and does not touch the library.
                        Log.d("RecoLive", "网络请求失败:" + throwable.toString());
                        if (onEvent != null) {
                            onEvent.onInit(false, "网络请求失败");
                        }
                    }
                });
    }

    private boolean debug = false;

    @Override
    public void checkDeviceIsOnline(String devId) {
    }

    /**
     * Logs each request, the form fields of POST bodies and the response body. Reading the body
     * with string() consumes it, so the response is rebuilt with a new body made from the text
     * that was read.
     */
    private static class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.i("LogUtils--> ", "request:" + request.toString());
            String method = request.method();
            if ("POST".equals(method)) {
                StringBuilder sb = new StringBuilder();
                if (request.body() instanceof FormBody) {
                    FormBody body = (FormBody) request.body();
                    for (int i = 0; i < body.size(); i++) {
                        sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                    }
                    // Drops the comma left after the last field.
                    sb.delete(sb.length() - 1, sb.length());
                    Log.i("LogUtils--> ", "RequestParams:{" + sb.toString() + "}");
                }
            }
            Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();
            MediaType mediaType = responseBody.contentType();
            String content = responseBody.string();
            Log.i("LogUtils--> ", "response body:" + content);
            if (response.body() != null) {
                ResponseBody body = ResponseBody.create(mediaType, content);
                return response.newBuilder().body(body).build();
            }
            return response;
        }
    }

    /**
     * Builds the signature: it sorts the four parameter names without regard to case, joins them
     * as name=value pairs with &, and hashes the result. For example, equipment D1, phone p,
     * password w and vi 1 give equipmentno=D1&password=w&phoneNo=p&vi=1, which is then hashed.
     */
    private String getKey(String equipment, String id, String password, String vi) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", id);
        params.put("password", password);
        params.put("equipmentno", equipment);
        params.put("vi", vi);

        // 按键名排序(忽略大小写)
        List<String> keys = new ArrayList<>();
        keys.addAll(params.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(keys.get(i));
            if (i != 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
        return MD5_32(sb.toString());
    }

    // 32位十六进制MD5摘要
    private static String MD5_32(String content) {
        // Returns null if the digest cannot be computed. The text is encoded with the platform
        // default charset.
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] bs = messageDigest.digest(content.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                // Each byte becomes two hex digits, high nibble first; the 0xf mask removes sign
                // extension, so byte -1 gives ff. The 16 digest bytes give 32 characters.
                sb.append(Integer.toHexString(b >> 4 & 0xf));
                sb.append(Integer.toHexString(b & 0xf));
            }
            return sb.toString().toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            Log.d("RecoLivePGImpl", "获取MD5失败.原因为" + e.getMessage());
            return null;
        }
    }

    private OkHttpClient client;

    /**
     * Connect waits 10 seconds, and reads and writes wait 30.
     */
    private void initOKHttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }


    /**
     * Returns true when the id is unchanged. Otherwise it stores the new id and stops the live
     * link.
     */
    private boolean handleDevIdChanged(String devId) {
        if (this.devId != null && this.devId.equals(devId)) {
            return true;
        }
        this.devId = devId;
        stop();
        return false;
    }

    @Override
    public void stop() {
        Log.e(TAG, "stop");
        // The library is stopped only if a start succeeded, but the flag is cleared either way.
        if (isStartLive) {
            this.live.Stop();
        }
        isStartLive = false;
    }

    @Override
    public void clean() {
        // Video and the live link are stopped before the library's own Clean. Both flags are then
        // cleared, so they read false until a new init and Login event.
        Log.e(TAG, "clean");
        // 关视频
        stopVideo();
        stop();
        this.live.Clean();

        // flag
        isLogined = false;
        isInitSuccess = false;

    }

    @Override
    public boolean sendMessage(String msg) {
        // Messages are sent with the LIVE tag.
        return live.MessageSend(msg, "LIVE");
    }

    @Override
    public int acceptFile(String localPath) {
        // Records the local path so that a later FileAbort for this path deletes the partial file.
        // The peer is the one from the last FilePutRequest event.
        receivePath = localPath;
        return live.FileAccept(peer, localPath);
    }

    @Override
    public int requestGetFile(String remotePath, String localPath) {
        receivePath = localPath;
        // A negative code is turned into 0, so only positive codes are logged and returned as
        // failures.
        int err = live.FileGetRequest(peer, localPath, remotePath);
        if (err < 0) {
            err = 0;
        }
        if (err != 0) {
            Log.e("RecoLive", "File get request failed code:" + err);
        }
        return err;
    }

    @Override
    public int requestPutFile(String localPath, String remotePath) {
        // Like requestGetFile, this maps negative codes to 0. It does not record a receive path,
        // so an abort never deletes a file sent this way.
        int err = live.FilePutRequest(peer, remotePath, localPath);
        if (err < 0) {
            err = 0;
        }
        if (err != 0) {
            Log.e("RecoLive", "File put request failed code:" + err);
        }
        return err;
    }

    @Override
    public void rejectFile() {
        live.FileReject(peer);
    }

    @Override
    public void cancelFile() {
        live.FileCancel(peer);
    }


    /**
     * Loads the native node once to check that the plugin is present, then releases it. A success
     * is cached and later calls skip the check; a failure is tried again on the next call.
     */
    private boolean checkPlugin() {
        if (hasCheckPlugin) return hasCheckPlugin;
        if (pgLibJNINode.Initialize(context)) {
            pgLibJNINode.Clean();
        } else {
            hasCheckPlugin = false;
            return hasCheckPlugin;
        }
        hasCheckPlugin = true;
        return hasCheckPlugin;
    }

    /**
     * Dispatches library events by name after trimming it. Connection, login and file events
     * update flags or fields, then call the listener; other names are ignored or only logged.
     */
    private pgLibLive.OnEventListener mDefaultEvent = new pgLibLive.OnEventListener() {

        /**
         * 事件--重写
         * @param sAct    事件标识
         * @param sData   事件数据
         * @param sPeer   对端
         */
        @Override
        public void event(String sAct, String sData, String sPeer) {
            // 事件回调
            Log.e(TAG, "Go GO GO OnEvent: Act=" + sAct + ", Data=" + sData + ", sPeer=" + sPeer);
            sAct = sAct.trim();
            // 事件解析处理
            if (sAct.equals("VideoStatus")) {
                // 视频状态信息
            } else if (sAct.equals("Notify")) {
                if (onEvent != null) {
                    onEvent.onNotify(sData);
                }
            } else if (sAct.equals("RenderJoin")) {
            } else if (sAct.equals("RenderLeave")) {
            } else if (sAct.equals("Message")) {
                // 消息
                if (onEvent != null) {
                    onEvent.onNotify(sData);
                }
            } else if (sAct.equals("Login")) {
                // 登录信息
                if (TextUtils.isEmpty(sData)) {
                    isLogined = true;
                } else {
                    // Error data: the login failed, so it is neither flagged nor reported.
                    Log.e(TAG, "empty data:" + isLogined);
                    return;
                }
                isLogined = true;

                if (onEvent != null) {
                    Log.e(TAG, "onEvent.onLogin();;1");
                    onEvent.onLogin();
                    Log.e(TAG, "onEvent.onLogin();;2");
                }

                Log.e(TAG, "event isLogined:" + isLogined);
            } else if (sAct.equals("Logout")) {
                // 登出信息
                isLogined = false;
                if (onEvent != null) {
                    onEvent.onLogout();
                }
            } else if (sAct.trim().equals("Connect")) {
                // 连接
                if (onEvent != null) {
                    onEvent.onConnect();
                }

            } else if (sAct.equals("Disconnect")) {
                // 中断连接
                if (onEvent != null) {
                    onEvent.onDisconnected();
                }

            } else if (sAct.equals("Offline")) {
                // 离线
                if (onEvent != null) {
                    onEvent.onOffLine();
                }

            } else if (sAct.equals("LanScanResult")) {
                // 局域网扫描结果
            } else if (sAct.equals("ForwardAllocReply")) {
                Log.d("pgLiveRender", "ForwardAllocReply: " + sData);
            } else if (sAct.equals("ForwardFreeReply")) {
                Log.d("pgLiveRender", "ForwardFreeReply: " + sData);
            } else if (sAct.equals("FilePutRequest")) {
                // The sender becomes the peer for later accept, reject, cancel and file requests.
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
     * Starts empty and changes only on a FilePutRequest event, so file calls made before that use
     * an empty peer.
     */
    private String peer = "";
    private String receivePath = "";

    /**
     * Canonical paths are compared, so a/../b and b count as the same file. An empty path, no
     * recorded receive path, or an IOException gives false.
     */
    private boolean isReceivePath(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(receivePath)) {
            return false;
        }
        try {
            return new File(path).getCanonicalPath().equals(new File(receivePath).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    private void FilePutRequest(String content) {
        String peerPath = getcontent(content, "peerpath");
        if (onEvent != null) {
            onEvent.onFilePutRequest(peerPath);
        }

    }

    private void FileAccept() {
        if (onEvent != null) {
            onEvent.onFileAccept();
        }
    }

    private void FileReject() {
        if (onEvent != null) {
            onEvent.onFileReject();
        }
    }

    private void FileAbort(String content) {
        String remotePath;

        remotePath = getcontent(content, "path");
        // Only the file this side was receiving is deleted. The listener is told of the abort in
        // every case.
        if (isReceivePath(remotePath)) {
            File file = new File(remotePath);

            if (file.exists()) {
                file.delete();
            }
        }

        if (onEvent != null) {
            onEvent.onFileAbort();
        }
    }

    private void FileFinish() {
        if (onEvent != null) {
            onEvent.onFileFinish();
        }
    }

    private void FileProgress(String content) {
        String remotePath;
        String total_size;
        String position;

        // The event data has the form path=/x&total=2048&position=512, which gives
        // onFileProgress("/x", 2048, 512).
        remotePath = getcontent(content, "path");
        total_size = getcontent(content, "total");
        position = getcontent(content, "position");

        int fileSize;
        int fileSizeCount;
        try {
            fileSize = Integer.parseInt(total_size);
            fileSizeCount = Integer.parseInt(position);
        } catch (NumberFormatException e) {
            // A missing size, or one past int (a file over 2 GB), is not reported.
            return;
        }

        if (onEvent != null) {
            onEvent.onFileProgress(remotePath, fileSize, fileSizeCount);
        }

    }

    private void VideoCamera(String content) {
        if (onEvent != null) {
            onEvent.onSnapShot(content);
        }
    }

    /**
     * Returns the value of the first pair whose name matches key, or an empty string if no pair
     * matches.
     */
    public String getcontent(String contentString, String key) {
        String[] keyPairText = contentString.split("&");
        for (int i = 0; i < keyPairText.length; i++) {
            // The limit of 2 keeps any further = inside the value, so b in a=1&b=x=y gives x=y,
            // and a bare b gives an empty string.
            String[] keyValue = keyPairText[i].split("=", 2);
            if (keyValue[0].equals(key)) {
                return keyValue.length > 1 ? keyValue[1] : "";
            }
        }
        return "";
    }
}
