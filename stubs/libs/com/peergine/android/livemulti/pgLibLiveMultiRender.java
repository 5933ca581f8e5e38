// Stand-in for Peergine's pgLibLiveMultiRender (the multi-device live engine, not on Maven Central;
// not rebuilt), as RecoLivePGImplMulti drives it. What it reports and when is described in Engine;
// the device is played through StandInPeer. It connects to one device at a time. Calls answer 0
// for success; Initialize and Connect answer 1 when refused, Connected(dev) 1 when not connected to
// dev, and the media calls 1 with no connection.
package com.peergine.android.livemulti;

import android.content.Context;
import android.view.SurfaceView;

import com.peergine.plugin.lib.pgLibJNINode;

public class pgLibLiveMultiRender {

    public interface OnEventListener {
        void event(String act, String data, String peer);
    }

    private final Engine engine = new Engine();

    public void SetEventListener(final OnEventListener listener) {
        engine.setSink(listener == null ? null : new Engine.Sink() {
            @Override
            public void event(String act, String data, String peer) {
                listener.event(act, data, peer);
            }
        });
    }

    public int Initialize(String user, String pass, String svrAddr, String relayAddr, int p2pTry,
                          String initParam, Context context) {
        return engine.initialize(user, svrAddr, context) ? 0 : 1;
    }

    public pgLibJNINode GetNode() {
        return engine.node();
    }

    public int Connect(String device) {
        return engine.connect(device) ? 0 : 1;
    }

    public int Connected(String device) {
        return engine.isConnected(device) ? 0 : 1;
    }

    public void Disconnect(String device) {
        if (engine.isConnected(device)) {
            engine.disconnect();
        }
    }

    public void Clean() {
        engine.clean();
    }

    public int VideoStart(String device, int stream, String param, SurfaceView window) {
        return engine.isConnected(device) && engine.videoStart() ? 0 : 1;
    }

    public void VideoStop(String device, int stream) {
        engine.videoStop();
    }

    public int AudioStart(String device, int stream, String param) {
        return engine.isConnected(device) && engine.audioStart() ? 0 : 1;
    }

    public void AudioStop(String device, int stream) {
    }

    public int VideoCamera(String device, int stream, String path) {
        return engine.isConnected(device) && engine.snapshot(path) ? 0 : 1;
    }

    public int MessageSend(String msg, String session) {
        return engine.message(msg) ? 0 : 1;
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

    public void FileReject(String peer, int error) {
        engine.fileReject();
    }

    public void FileCancel(String peer) {
        engine.fileCancel();
    }
}
