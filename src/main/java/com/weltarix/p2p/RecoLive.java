/*
 * Wraps one of two peer-to-peer engines behind RecoLiveInterface and forwards most calls to it.
 * setSingleMode picks the engine at the next init: true gives RecoLivePGImpl and false gives
 * RecoLivePGImplMulti. Before an engine gets a server address, init resolves the host on a
 * background task into the shared static dnsEntry cache. nsLookup then swaps the host for one
 * cached address picked at random. Engine events pass through LoginedListner, which records init
 * state and, when recoAuth reports auth in use, holds back onConnect and onNotify until a
 * successful auth reply. Media, message and file calls check recoAuth first; debug, singleMode and
 * authServer take effect only when init builds the next engine.
 */
package com.weltarix.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltarix.p2p.impl.BeforeCreate;
import com.weltarix.p2p.impl.RecoAuth;
import com.weltarix.p2p.impl.RecoLivePGImpl;
import com.weltarix.p2p.impl.RecoLivePGImplMulti;
import com.weltarix.p2p.utils.TaskExecutor;
import com.weltarix.p2p.utils.TimeAsyncTask;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RecoLive implements RecoLiveInterface {

    /**
     * Callbacks the caller registers. The engine's events reach them only through LoginedListner,
     * which may hold back, add or replace some of them.
     */
    public interface RecoLiveEvent {
        void onInit(boolean success, String errorMsg);

        void onLogin();

        void onLogout();

        void onAuth(boolean authSuccess, String errorMsg);

        void onConnect();

        void onDisconnected();

        void onOffLine();

        void onNotify(String messageJson);

        void onFilePutRequest(String filePath);

        void onFileAccept();

        void onFileAbort();

        void onFileFinish();

        void onFileReject();

        void onFileProgress(String path, int total, int complete);

        void onSnapShot(String path);

        void onDeviceIsOnline(String deviceId, boolean isOnline);
    }

    private static final String TAG = "RecoLive";
    /**
     * The engine in use. It is null before the first init, after clean, and inside init between
     * shutdownEngine and engine creation. Forwarding methods check it and fall back to false, -1
     * or doing nothing.
     */
    private RecoLiveInterface implementation;

    private boolean debug = false;
    /**
     * Read only when init creates an engine: true picks RecoLivePGImpl, false picks
     * RecoLivePGImplMulti.
     */
    private boolean singleMode = true;

    private Context initContext;
    private String initServerAddress;
    private String initDevID;
    private String authServer;
    private FrameLayout initWnd;

    private RecoLiveEvent initListener;

    /**
     * Runs NSResolveTask; init reads its task count to tell whether a lookup is already pending.
     */
    private TaskExecutor nsExecutor = new TaskExecutor();

    /**
     * Maps a host name to its resolved IP strings. It is static, so every RecoLive instance shares
     * lookups, and synchronized because the resolve task writes it from the executor. Nothing here
     * removes entries, so a host that resolved once is not looked up again.
     */
    private static Map<String, List<String>> dnsEntry = Collections.synchronizedMap(new HashMap<>());

    /**
     * Fallback values that isLogined and isInitSuccess report while no engine exists; initSuccess
     * is also set from the engine's onInit.
     */
    private boolean initLogined = false;
    private boolean initSuccess = false;

    /**
     * Holds whether auth is used and the parsed auth reply; its checkAuth gates video, audio,
     * messages and file calls.
     */
    private RecoAuth recoAuth = new RecoAuth();

    private RecoLiveInterface getImplementation() {
        return implementation;
    }

    /**
     * Looks up the current server host off the caller's thread, only when dnsEntry lacks it. A
     * failed or empty resolution adds no entry, so a later init tries again.
     */
    private class NSResolveTask extends TimeAsyncTask<String, String, String> {
        public NSResolveTask(TaskExecutor executor) {
            super(executor);
        }

        @Override
        protected String doInBackground_() {
            try {
                // Holds at most one host, the one from initServerAddress, and stays empty when
                // that host is already cached, so the loop does nothing.
                List<String> list = new ArrayList<String>();

                // The key hasResolvedAddress and nsLookup look up.
                String host = hostName(initServerAddress);
                if (!dnsEntry.containsKey(host))
                    list.add(host);

                for (int i = 0; i < list.size(); i++) {
                    host = list.get(i);
                    // This can block on the network, which is why it runs on the executor; an
                    // UnknownHostException ends the task without an entry.
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    if (addresses == null || addresses.length == 0)
                        continue;
                    List<String> addrs = new ArrayList<>();
                    for (InetAddress address : addresses)
                        addrs.add(address.getHostAddress());
                    dnsEntry.put(host, addrs);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is never used and onPostExecute_ does nothing, so callers learn of
            // success only by checking dnsEntry.
            return null;
        }

        @Override
        protected void onPostExecute_(String state) {
        }
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void setSingleMode(boolean single) {
        this.singleMode = single;
    }

    public void setAuthServer(String server) {
        this.authServer = server;
    }

    public RecoLive() {
        recoAuth.setUsedAuth(false);
    }

    @Override
    @BeforeCreate
    public synchronized void setLiveEventListener(RecoLiveEvent listener) {
        initListener = listener;
        if (implementation != null)
            implementation.setLiveEventListener(new LoginedListner(initListener));
    }


    @Override
    public void serverNetMode(int mode) {
        if (implementation != null)
            getImplementation().serverNetMode(mode);
    }

    @Override
    @BeforeCreate
    public boolean isInitSuccess() {
        if (implementation != null)
            return getImplementation().isInitSuccess();
        return initSuccess;
    }

    @Override
    @BeforeCreate
    public boolean isLogined() {
        if (implementation != null)
            return getImplementation().isLogined();
        return initLogined;
    }

    @Override
    @BeforeCreate
    public boolean isConnected() {
        // Connected requires both the engine link and recoAuth.checkAuth; with no engine the
        // answer is false.
        if (implementation != null) {
            Log.e(TAG, "getImplementation().isConnected():" + getImplementation().isConnected());
            Log.e(TAG, "grecoAuth.checkAuth():" + recoAuth.checkAuth());
            return getImplementation().isConnected() && recoAuth.checkAuth();
        }
        return false;
    }

    @Override
    public boolean init(Context context, String serverAddress, String devID) {

        // Tears down any previous engine first, so every call builds a new engine with the current
        // singleMode, debug and authServer.
        shutdownEngine();

        // The application context is kept because it is stored and later used by
        // isNetworkConnected in LoginedListner and by createWnd.
        initContext = context.getApplicationContext();
        initServerAddress = serverAddress;
        // A null or empty address falls back to a built-in default host and port.
        if (TextUtils.isEmpty(initServerAddress)) {
            if (singleMode)
                initServerAddress = "shopp2p0.vendor.example:7781";
            else
                initServerAddress = "shopp2p0.vendor.example:7781";
        }
        initSuccess = false;
        if (getImplementation() == null) {
            if (singleMode)
                implementation = new RecoLivePGImpl(authServer, debug);
            else
                implementation = new RecoLivePGImplMulti(authServer, debug);

            // Gives the new engine the stored listener, wrapped in LoginedListner.
            if (initListener != null)
                setLiveEventListener(initListener);
        }
        // With no active connected network, nothing is resolved or started and false is returned;
        // the new engine stays in place.
        if (isNetworkConnected(context) == false) {
            initSuccess = false;
            initLogined = false;
            return false;
        }
        // Only an engine that does not yet report init success goes on to address resolution and
        // its own init.
        if (!implementation.isInitSuccess()) {
            if (hasResolvedAddress(initServerAddress)) {
                // Example: "host:7781" with cached addresses [a, b] becomes "a:7781" or "b:7781",
                // picked at random.
                String resolvedAddress = nsLookup(initServerAddress);
                return implementation.init(initContext, resolvedAddress, devID);
            } else {
                // With no resolve task pending, this starts one, waits 200 ms so the lookup can
                // fill dnsEntry, and, if it did, runs init again from the start, including
                // shutdownEngine, and returns its result.
                if (nsExecutor.getTasksCount() == 0) {
                    preResolveDNS();
                    sleep(200);
                    if (hasResolvedAddress(initServerAddress))
                        return init(context, initServerAddress, devID);
                } else {
                    // A lookup is already pending, so another task is started and this call
                    // returns false without waiting; a later init can then find the address
                    // cached.
                    preResolveDNS();
                }
            }
        }
        // Every path ends here except the cached-address branch and a retry that finds the address
        // cached, so true only ever comes from the implementation's init.
        return false;
    }

    @Override
    @BeforeCreate
    public synchronized void init(Context context, String devID, String username, String passwd) {
        init(context, null, devID, username, passwd);
    }

    @Override
    @BeforeCreate
    public synchronized void init(Context context,
                                  String serverAddress,
                                  String devID,
                                  String username,
                                  String passwd) {

        shutdownEngine();

        initContext = context.getApplicationContext();
        initServerAddress = serverAddress;
        if (TextUtils.isEmpty(initServerAddress)) {
            if (singleMode)
                initServerAddress = "shopp2p0.vendor.example:7781";
            else
                initServerAddress = "shopp2p0.vendor.example:7781";
        }

        initDevID = devID;
        initSuccess = false;
        if (getImplementation() == null) {
            if (singleMode)
                implementation = new RecoLivePGImpl(authServer, debug);
            else
                implementation = new RecoLivePGImplMulti(authServer, debug);

            if (initListener != null)
                setLiveEventListener(initListener);
        }
        if (isNetworkConnected(context) == false) {
            initSuccess = false;
            initLogined = false;
            return;
        }
        if (!implementation.isInitSuccess()) {
            if (hasResolvedAddress(initServerAddress)) {
                String resolvedAddress = nsLookup(initServerAddress);
                implementation.init(initContext, resolvedAddress, devID, username, passwd);
            } else {
                if (nsExecutor.getTasksCount() == 0) {
                    preResolveDNS();
                    sleep(200);
                    if (hasResolvedAddress(initServerAddress))
                        init(context, initServerAddress, devID, username, passwd);
                } else {
                    preResolveDNS();
                }
            }
        }
    }

    /**
     * An interrupt only cuts the wait short and is logged.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when there is no active network or it is not connected.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Sits between the engine and the caller's listener: it updates this class's state, runs the
     * auth handshake through recoAuth and passes the other events straight through. delegate may
     * be null, so every forward is guarded.
     */
    private class LoginedListner implements RecoLiveEvent {

        private final RecoLiveEvent delegate;

        public LoginedListner(RecoLiveEvent delegate) {
            this.delegate = delegate;
        }

        /**
         * Decides whether a notification may reach the caller. Once checkAuth holds, everything
         * passes. Otherwise the text is offered to recoAuth as an auth reply. A parsed success
         * reports onConnect and lets the text through. A parsed failure reports onAuth(false,
         * message) and drops it. Text that does not parse as an auth reply is dropped.
         */
        private boolean verifyAuthInfo(String text) {
            if (recoAuth.checkAuth())
                return true;
            if (delegate == null)
                return false;
            if (recoAuth.parseAuthResult(text)) {
                if (recoAuth.isAuthSuccess()) {
                    if (delegate != null)
                        delegate.onConnect();
                    return true;
                } else {
                    if (delegate != null)
                        delegate.onAuth(false, recoAuth.getErrMsg());
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onInit(boolean success, String errorMsg) {
            // Copies the engine's result into initSuccess, the value isInitSuccess reports while
            // no engine exists.
            initSuccess = success;
            // 这个地方是获取到 接口 监听得到的状态
            if (delegate != null)
                delegate.onInit(success, errorMsg);
        }

        @Override
        public void onLogin() {
            // Forwarded only while initLogined is false.
            if (!initLogined && delegate != null)
                delegate.onLogin();
        }

        @Override
        public void onLogout() {
            if (delegate != null)
                delegate.onLogout();
            // When the logout comes with the network gone, the engine is marked not initialized.
            // isInitSuccess then reports false, and createWnd leaves its container empty.
            if (!isNetworkConnected(initContext)) {
                if (getImplementation() != null) {
                    Log.e(TAG, "for set unconnected!!");
                    if (getImplementation() instanceof RecoLivePGImpl)
                        ((RecoLivePGImpl) getImplementation()).setIsInitSuccess(false);
                    else if (getImplementation() instanceof RecoLivePGImplMulti)
                        ((RecoLivePGImplMulti) getImplementation()).setIsInitSuccess(false);
                }
            }
        }

        @Override
        public void onAuth(boolean authSuccess, String errorMsg) {
            if (delegate != null)
                delegate.onAuth(authSuccess, errorMsg);
        }

        /**
         * With auth in use, the link is not yet reported. The auth message is sent, and onConnect
         * reaches the caller only from verifyAuthInfo once a successful reply arrives. Without
         * auth, the event is forwarded at once.
         */
        @Override
        public void onConnect() {
            //auth issue
            if (recoAuth.isUsedAuth())
                getImplementation().sendMessage(recoAuth.getAuthMsg());
            else {
                if (delegate != null) {
                    Log.e(TAG, "LoginedListner onConnect");
                    delegate.onConnect();
                }
            }
        }

        @Override
        public void onDisconnected() {
            // Clears recoAuth's state before forwarding; onOffLine does the same.
            recoAuth.clearState();
            if (delegate != null) {
                Log.e(TAG, "LoginedListner onDisconnected");
                delegate.onDisconnected();
            }
        }

        @Override
        public void onOffLine() {
            recoAuth.clearState();
            if (delegate != null) {
                Log.e(TAG, "LoginedListner onOffLine");
                delegate.onOffLine();
            }
        }

        @Override
        public void onNotify(String messageJson) {
            // Because notifications pass through verifyAuthInfo, a successful auth reply reaches
            // the caller both as onConnect and as this notification.
            if (verifyAuthInfo(messageJson)) {
                if (delegate != null) {
                    Log.e(TAG, "onNotify");
                    delegate.onNotify(messageJson);
                }
            }
        }

        @Override
        public void onFilePutRequest(String hint) {
            if (delegate != null)
                delegate.onFilePutRequest(hint);
        }

        @Override
        public void onFileAccept() {
            if (delegate != null)
                delegate.onFileAccept();
        }

        @Override
        public void onFileAbort() {
            if (delegate != null)
                delegate.onFileAbort();
        }

        @Override
        public void onFileFinish() {
            if (delegate != null)
                delegate.onFileFinish();
        }

        @Override
        public void onFileReject() {
            if (delegate != null)
                delegate.onFileReject();
        }

        @Override
        public void onFileProgress(String path, int total, int complete) {
            if (delegate != null)
                delegate.onFileProgress(path, total, complete);
        }

        @Override
        public void onSnapShot(String path) {
            if (delegate != null)
                delegate.onSnapShot(path);
        }

        @Override
        public void onDeviceIsOnline(String deviceId, boolean isOnline) {
            if (delegate != null)
                delegate.onDeviceIsOnline(deviceId, isOnline);
        }
    }

    /**
     * The host of a server address: an http, https or ws scheme is dropped and the text before the
     * next colon or slash taken, so "host:7781" and "ws://host:7781" give "host".
     */
    private static String hostName(String server) {
        return server.replaceFirst("^(https?|ws)://", "").split("[:/]")[0];
    }

    /**
     * Looks at the host only, as NSResolveTask takes it.
     */
    private boolean hasResolvedAddress(String server) {
        String realname = hostName(server);
        if (dnsEntry.containsKey(realname))
            return true;
        return false;
    }

    private String nsLookup(String url) {
        String result = url;
        try {
            String scheme = "";
            String hostname = "";
            String port = "";
            String path = "";
            if (url.startsWith("http://") || url.startsWith("ws://") || url.startsWith("https://")) {
                URI uri = new URI(url);
                scheme = uri.getScheme();
                hostname = uri.getHost();
                // -1 means no explicit port, so none is written back.
                if (uri.getPort() != -1)
                    port = String.valueOf(uri.getPort());
                path = uri.getPath();
            } else {
                // Without a scheme the text is read as host[:port]; anything after a second colon
                // is dropped.
                String[] parts = url.split(":");
                hostname = parts[0];
                if (parts.length > 1)
                    port = parts[1];
            }

            // replace the host name with one of its resolved addresses
            if (dnsEntry.containsKey(hostname)) {
                List<String> addresses = dnsEntry.get(hostname);
                int size = addresses.size();
                if (size > 0) {
                    // Each call may pick a different address when the host resolved to several.
                    int rand = new Random().nextInt(size);
                    hostname = addresses.get(rand);
                }
            }

            StringBuilder buffer = new StringBuilder();

            if (!"".equals(scheme)) {
                buffer.append(scheme);
                buffer.append("://");
            }

            buffer.append(hostname);

            if (!"".equals(port)) {
                buffer.append(":");
                buffer.append(port);
            }

            buffer.append(path);
            result = buffer.toString();
        } catch (URISyntaxException e) {
            // A malformed URL is returned exactly as given.
            return result;
        }
        return result;
    }

    @Override
    public void checkDeviceIsOnline(String deviceId) {
        // Before any init there is no engine or context to ask, so the request is only logged.
        if (implementation == null || initContext == null) {
            Log.w(RecoLive.class.getSimpleName(), "Can not check before init");
            return;
        }
        implementation.checkDeviceIsOnline(deviceId);
    }

    private void preResolveDNS() {
        new NSResolveTask(nsExecutor).executeOnExecutor();
    }

    @Override
    @BeforeCreate
    public synchronized View createWnd(int width, int height) {
        initWnd = new FrameLayout(initContext);
        initWnd.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        if (implementation != null) {
            if (implementation.isInitSuccess()) {
                View view = getImplementation().createWnd(width, height);
                initWnd.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return initWnd;
    }

    @Override
    public View createWnd() {
        return createWnd(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    @BeforeCreate
    public synchronized void destroyWnd() {
        // Nothing happens when no container exists, so the engine's destroyWnd runs only after a
        // createWnd.
        if (initWnd == null)
            return;
        if (initWnd.getChildCount() != 0)
            initWnd.removeAllViews();
        initWnd = null;
        if (implementation != null)
            getImplementation().destroyWnd();
    }

    @Override
    @Deprecated
    public synchronized boolean start() {
        // Turns auth off and clears its state before starting, so onConnect then goes straight to
        // the caller.
        recoAuth.setUsedAuth(false);
        recoAuth.clearState();
        if (getImplementation() == null)
            return false;
        return getImplementation().start();
    }

    @Override
    public boolean start(String param) {
        // Same auth reset as start(), then passes param to the engine.
        recoAuth.setUsedAuth(false);
        recoAuth.clearState();
        if (getImplementation() == null)
            return false;
        return getImplementation().start(param);
    }

    @Override
    public void stop() {
        if (implementation != null)
            getImplementation().stop();
    }

    @Override
    public void clean() {
        // Clears auth even without an engine. With an engine, it cleans and drops it and resets
        // both fallback flags, so the status queries report false until the next init.
        recoAuth.clearState();
        if (implementation != null) {
            getImplementation().clean();
            initLogined = false;
            initSuccess = false;
            implementation = null;
        }
    }

    @Override
    public boolean startVideo() {
        // Evaluated left to right, so the engine is asked to start video only when it exists and
        // auth holds; startAudio works the same way.
        return implementation != null && recoAuth.checkAuth() && getImplementation().startVideo();
    }

    @Override
    public void stopVideo() {
        if (implementation != null)
            getImplementation().stopVideo();
    }

    @Override
    public boolean startAudio() {
        return implementation != null && recoAuth.checkAuth() && getImplementation().startAudio();
    }

    @Override
    public void stopAudio() {
        if (implementation != null)
            getImplementation().stopAudio();
    }

    @Override
    public boolean sendMessage(String message) {
        if (!recoAuth.checkAuth())
            return false;

        return implementation != null && getImplementation().sendMessage(message);
    }

    @Override
    public int acceptFile(String remotePath) {
        // A refusal for missing auth returns 1, which differs from -1 for no engine; the other
        // file requests use the same codes.
        if (!recoAuth.checkAuth())
            return 1;
        if (implementation != null)
            return getImplementation().acceptFile(remotePath);
        return -1;
    }

    @Override
    public int requestGetFile(String remotePath, String localPath) {
        if (!recoAuth.checkAuth())
            return 1;
        if (implementation != null)
            return getImplementation().requestGetFile(remotePath, localPath);
        return -1;
    }

    @Override
    public int requestPutFile(String localPath, String remotePath) {
        if (!recoAuth.checkAuth())
            return 1;
        if (implementation != null)
            return getImplementation().requestPutFile(localPath, remotePath);
        return -1;
    }

    @Override
    public void rejectFile() {
        if (!recoAuth.checkAuth())
            return;
        if (implementation != null)
            getImplementation().rejectFile();
    }

    @Override
    public void cancelFile() {
        if (!recoAuth.checkAuth())
            return;
        if (implementation != null)
            getImplementation().cancelFile();
    }

    @Override
    public boolean snapShot(String path) {
        // Unlike the video, audio and file calls, a snapshot does not check recoAuth.
        return implementation != null && getImplementation().snapShot(path);
    }

    /**
     * Releases the engine in order. If a container exists, it is emptied and the engine's window
     * destroyed. A live link is stopped, then the engine is cleaned and dropped. initWnd itself is
     * not cleared.
     */
    private void shutdownEngine() {
        if (initWnd != null) {
            initWnd.removeAllViews();
            if (implementation != null)
                getImplementation().destroyWnd();
        }
        if (implementation == null)
            return;
        if (getImplementation().isConnected())
            getImplementation().stop();
        getImplementation().clean();
        implementation = null;
    }
}
