// Stand-in for Peergine's pgLibLive (the single-device live engine, not on Maven Central; not
// rebuilt), as RecoLivePGImpl drives it. What it reports and when is described in Engine; the
// device is played through StandInPeer. Start(device) connects to that device.
package com.peergine.android.livemulti;

import android.content.Context;
import android.view.SurfaceView;

import com.peergine.plugin.lib.pgLibJNINode;

public class pgLibLive {

    public interface OnEventListener {
        void event(String act, String data, String peer);
    }

    private final Engine engine = new Engine();
    private SurfaceView window;

    public void SetEventListener(final OnEventListener listener) {
        engine.setSink(listener == null ? null : new Engine.Sink() {
            @Override
            public void event(String act, String data, String peer) {
                listener.event(act, data, peer);
            }
        });
    }

    public boolean InitializeEx(int mode, String user, String pass, String svrAddr, String relayAddr,
                                int p2pTry, String initParam, String videoParam, String audioParam,
                                Context context) {
        // Only user, svrAddr and context are checked here and no server is contacted; pass,
        // relayAddr, mode, p2pTry and the init, video and audio parameters are ignored, whereas
        // Peergine's engine logs in to the server it is given.
        return engine.initialize(user, svrAddr, context);
    }

    public void ServerNetMode(int mode) {
    }

    public pgLibJNINode GetNode() {
        return engine.node();
    }

    public boolean Start(String device) {
        return engine.connect(device);
    }

    public void Stop() {
        engine.disconnect();
    }

    public boolean Connected() {
        return engine.isConnected(null);
    }

    public void Clean() {
        engine.clean();
        window = null;
    }

    public SurfaceView WndCreate(int x, int y, int cx, int cy) {
        if (window == null && engine.context() != null) {
            window = new SurfaceView(engine.context());
        }
        return window;
    }

    public void WndDestroy() {
        window = null;
    }

    public boolean VideoStart() {
        return engine.videoStart();
    }

    public void VideoStop() {
        engine.videoStop();
    }

    public boolean AudioStart() {
        return engine.audioStart();
    }

    public void AudioStop() {
    }

    public boolean VideoCamera(String path) {
        return engine.snapshot(path);
    }

    public boolean MessageSend(String msg, String session) {
        return engine.message(msg);
    }

    public int FileAccept(String peer, String path) {
        return engine.fileAccept(path);
    }

    public int FileGetRequest(String peer, String path, String peerPath) {
        return engine.fileGet(path, peerPath);
    }

    public int FilePutRequest(String peer, String peerPath, String path) {
        return engine.filePut(path, peerPath);
    }

    public void FileReject(String peer) {
        engine.fileReject();
    }

    public void FileCancel(String peer) {
        engine.fileCancel();
    }
}
