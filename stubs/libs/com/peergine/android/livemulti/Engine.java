// Part of the Peergine stand-in (not on Maven Central; not rebuilt): the session both pgLibLive and
// pgLibLiveMultiRender drive. Every event goes to the listener on the main looper, in the order it
// was raised; events still queued when the engine is cleaned are dropped.
//   Initialize (a user and a server address given) -> "Login" with empty data (logged in).
//   Connect / Start(device)                        -> "Connect", sPeer = the device.
//   MessageSend                                    -> the text is added to StandInPeer.messages.
//   VideoCamera(path), video started                -> a black 320x240 JPEG (no picture arrives
//                                                     here) is written to path, then "VideoCamera"
//                                                     with data = path.
//   FileGetRequest(path, peerPath)                 -> the device's file peerPath (a path on this
//   FilePutRequest(peerPath, path)                    host) is copied to path, or path to peerPath:
//   FileAccept(path) after the device offered one     "FileAccept" (for the two requests), then
//                                                     "FileProgress" per 16 KB, then "FileFinish";
//                                                     a request for an unreadable file gets
//                                                     "FileReject". FileCancel stops it with
//                                                     "FileAbort". Data: "path=<path>&peerpath=
//                                                     <peerPath>[&total=<bytes>&position=<bytes>]".
// The put request takes the device's path first, the get request last: both p2p engines pass them
// so (RecoLive's requestPutFile(localPath, remotePath) arrives as (remotePath, localPath)).
// File calls answer 0 when the transfer starts, 1 with no connection, 2 for an empty path or when
// nothing was offered, 3 while another transfer runs. The peer argument of the file calls is not
// used: the one connected device is the peer.
package com.peergine.android.livemulti;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peergine.plugin.lib.pgLibJNINode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Engine {

    interface Sink {
        void event(String act, String data, String peer);
    }

    static final int ERR_NOT_CONNECTED = 1;
    static final int ERR_BAD_PATH = 2;
    static final int ERR_BUSY = 3;
    private static final int CHUNK = 16 * 1024;

    /** The initialised engines, which StandInPeer speaks to. */
    static final List<Engine> engines = new CopyOnWriteArrayList<>();

    /** The context of the last Initialize, for pgLibLiveMultiView. */
    static Context appContext;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Sink sink;
    private int generation;
    private boolean initialized;
    private Context context;
    private pgLibJNINode node;
    private String device;
    private boolean video;
    private String offeredPath;
    private Transfer transfer;

    void setSink(Sink sink) {
        this.sink = sink;
    }

    boolean initialize(String user, String server, Context context) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(server) || context == null) {
            return false;
        }
        clean();
        initialized = true;
        this.context = context;
        appContext = context.getApplicationContext();
        node = new pgLibJNINode();
        engines.add(this);
        post("Login", "", "");
        return true;
    }

    Context context() {
        return context;
    }

    pgLibJNINode node() {
        return node;
    }

    boolean connect(String dev) {
        if (!initialized || TextUtils.isEmpty(dev)) {
            return false;
        }
        device = dev;
        post("Connect", "", dev);
        return true;
    }

    /** dev null: connected to any device. */
    boolean isConnected(String dev) {
        return device != null && (dev == null || device.equals(dev));
    }

    void disconnect() {
        stopTransfer();
        device = null;
        video = false;
        offeredPath = null;
    }

    void clean() {
        disconnect();
        initialized = false;
        node = null;
        engines.remove(this);
        generation++;
    }

    boolean videoStart() {
        if (device == null) {
            return false;
        }
        video = true;
        return true;
    }

    void videoStop() {
        video = false;
    }

    boolean audioStart() {
        return device != null;
    }

    boolean snapshot(String path) {
        if (!video || TextUtils.isEmpty(path)) {
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
        post("VideoCamera", path, device);
        return true;
    }

    boolean message(String text) {
        if (device == null) {
            return false;
        }
        StandInPeer.messages.add(text);
        return true;
    }

    int fileGet(String path, String peerPath) {
        return startTransfer(peerPath, path, path, peerPath, true);
    }

    int filePut(String path, String peerPath) {
        return startTransfer(path, peerPath, path, peerPath, true);
    }

    int fileAccept(String path) {
        if (offeredPath == null) {
            return ERR_BAD_PATH;
        }
        int err = startTransfer(offeredPath, path, path, offeredPath, false);
        if (err == 0) {
            offeredPath = null;
        }
        return err;
    }

    void fileReject() {
        offeredPath = null;
    }

    void fileCancel() {
        Transfer t = transfer;
        if (t != null) {
            stopTransfer();
            post("FileAbort", t.data(), device);
        }
    }

    /** An event raised by the device (StandInPeer). */
    void peerEvent(String act, String data) {
        String peer = device == null ? "" : device;
        if ("FilePutRequest".equals(act)) {
            offeredPath = value(data, "peerpath");
        } else if ("Disconnect".equals(act) || "Offline".equals(act)) {
            disconnect();
        } else if ("FileAbort".equals(act)) {
            stopTransfer();
        }
        post(act, data, peer);
    }

    private int startTransfer(String from, String to, String path, String peerPath, final boolean request) {
        if (device == null) {
            return ERR_NOT_CONNECTED;
        }
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return ERR_BAD_PATH;
        }
        if (transfer != null) {
            return ERR_BUSY;
        }
        final Transfer t = new Transfer(new File(from), new File(to), path, peerPath);
        transfer = t;
        post(new Runnable() {
            @Override
            public void run() {
                t.begin(request);
            }
        });
        return 0;
    }

    private void stopTransfer() {
        if (transfer != null) {
            transfer.close();
            transfer = null;
        }
    }

    private void post(final String act, final String data, final String peer) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sink != null) {
                    sink.event(act, data, peer);
                }
            }
        });
    }

    private void post(final Runnable runnable) {
        final int posted = generation;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (posted == generation) {
                    runnable.run();
                }
            }
        });
    }

    private static String value(String data, String key) {
        if (data == null) {
            return null;
        }
        for (String pair : data.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(key)) {
                return pair.substring(i + 1);
            }
        }
        return null;
    }

    private class Transfer implements Runnable {
        private final File from;
        private final File to;
        private final String path;
        private final String peerPath;
        private InputStream in;
        private OutputStream out;
        private long total;
        private long position;
        private boolean closed;

        Transfer(File from, File to, String path, String peerPath) {
            this.from = from;
            this.to = to;
            this.path = path;
            this.peerPath = peerPath;
        }

        String data() {
            return "path=" + path + "&peerpath=" + peerPath;
        }

        void begin(boolean request) {
            if (closed) {
                return;
            }
            try {
                in = new FileInputStream(from);
                total = from.length();
            } catch (IOException e) {
                end(request ? "FileReject" : "FileAbort");
                return;
            }
            try {
                out = new FileOutputStream(to);
            } catch (IOException e) {
                end("FileAbort");
                return;
            }
            if (request) {
                post("FileAccept", data(), device);
            }
            post(this);
        }

        @Override
        public void run() {
            if (closed) {
                return;
            }
            byte[] buffer = new byte[CHUNK];
            try {
                int n = in.read(buffer);
                if (n < 0) {
                    end("FileFinish");
                    return;
                }
                out.write(buffer, 0, n);
                position += n;
            } catch (IOException e) {
                end("FileAbort");
                return;
            }
            post("FileProgress", data() + "&total=" + total + "&position=" + position, device);
            post(this);
        }

        private void end(String act) {
            close();
            transfer = null;
            post(act, data(), device);
        }

        void close() {
            closed = true;
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }
}
