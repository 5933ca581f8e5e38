// Example for the P2P live-video library com.weltarix.p2p, as a caller writes it: a RecoLive set up
// with an auth (token) server, initialised with a device id and the owner's account, started on that
// device, sending a message and asking the device for a file, printing every event it reports.
// The auth server is the stand-in server (stubs/server, started here on 127.0.0.1) and the device is
// the Peergine stand-in (stubs/libs/com/peergine), whose device files are this host's files. Android
// is Robolectric, so the class runs itself under it, like the app's start (host.Start):
//   mvn -q -B test-compile exec:java -Dexec.mainClass=examples.P2pExample
package examples;

import android.content.Context;
import android.os.Looper;

import com.peergine.android.livemulti.StandInPeer;
import com.weltarix.p2p.RecoLive;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class P2pExample {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(P2pExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final RecoLive live = new RecoLive();
    private File remote;
    private File local;
    private boolean done;

    @Test
    public void run() throws IOException {
        StubServer server = StubServer.start("127.0.0.1", 0, new File("stubs/server/data.json"));
        Context context = RuntimeEnvironment.getApplication();
        // a file on the device (the stand-in device's files are this host's files), and where it goes
        remote = File.createTempFile("device-", ".jpg");
        try (FileOutputStream out = new FileOutputStream(remote)) {
            out.write(new byte[40 * 1024]);
        }
        local = File.createTempFile("local-", ".jpg");

        live.setSingleMode(true);
        live.setAuthServer(server.baseUrl());
        live.setLiveEventListener(new Printer());
        // the device RC-DEV-0001 belongs to 13800000001 / boss123 in the server's data
        live.init(context, "127.0.0.1:7781", "RC-DEV-0001", "13800000001", "boss123");
        for (int i = 0; i < 500 && !done; i++) {
            pass(20);
        }
        System.out.println("local file: " + local.length() + " bytes; the device received: " + StandInPeer.messages);

        live.stop();
        live.clean();
        server.stop();
        remote.delete();
        local.delete();
    }

    /** Lets time pass on the main looper, where the library reports its events. */
    private static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private class Printer implements RecoLive.RecoLiveEvent {
        public void onInit(boolean success, String errorMsg) {
            System.out.println("onInit " + success + " " + errorMsg);
            if (success) {
                System.out.println("start: " + live.start("RC-DEV-0001"));
            } else {
                done = true;
            }
        }
        public void onLogin() { System.out.println("onLogin"); }
        public void onLogout() { System.out.println("onLogout"); }
        public void onAuth(boolean authSuccess, String errorMsg) { System.out.println("onAuth " + authSuccess + " " + errorMsg); }
        public void onConnect() {
            System.out.println("onConnect");
            System.out.println("sendMessage: " + live.sendMessage("{\"act\":\"hello\"}"));
            System.out.println("requestGetFile: " + live.requestGetFile(remote.getPath(), local.getPath()));
        }
        public void onDisconnected() { System.out.println("onDisconnected"); }
        public void onOffLine() { System.out.println("onOffLine"); }
        public void onNotify(String messageJson) { System.out.println("onNotify " + messageJson); }
        public void onFilePutRequest(String filePath) { System.out.println("onFilePutRequest " + filePath); }
        public void onFileAccept() { System.out.println("onFileAccept"); }
        public void onFileAbort() { System.out.println("onFileAbort"); }
        public void onFileFinish() {
            System.out.println("onFileFinish");
            done = true;
        }
        public void onFileReject() { System.out.println("onFileReject"); }
        public void onFileProgress(String path, int total, int complete) { System.out.println("onFileProgress " + path + " " + complete + "/" + total); }
        public void onSnapShot(String path) { System.out.println("onSnapShot " + path); }
        public void onDeviceIsOnline(String deviceId, boolean isOnline) { System.out.println("onDeviceIsOnline " + deviceId + " " + isOnline); }
    }
}
