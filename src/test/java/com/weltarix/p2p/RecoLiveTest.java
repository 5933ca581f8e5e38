/*
 * Robolectric tests of RecoLive and RecoLivePGImplMulti against a StubServer loaded from a JSON
 * file, with engine events fed in through StandInPeer. Each listener callback is appended to
 * events as a short string. await advances the main looper in 20 ms steps until a wanted event
 * appears, which is how the tests wait for token requests and engine callbacks. Covered are token
 * fetch and login, resolving the server host, switching devices on the multi engine, a full
 * session (messaging, file transfer both ways, video and snapshot) for both engines, and
 * elapsed-time logging.
 */
package com.weltarix.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.peergine.android.livemulti.StandInPeer;
import com.weltarix.p2p.impl.RecoLivePGImplMulti;
import com.weltarix.p2p.utils.LogManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecoLiveTest {
    /**
     * Device number passed to init and start; the token check below expects the server to have
     * recorded it.
     */
    private static final String DEV = "RC-DEV-0001";
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server, stopped
     * in tearDown.
     */
    private final StubServer server = StubServer.start("127.0.0.1", 0, new File("stubs/server/data.json"));
    /**
     * Every listener call lands here as text, so assertions compare plain strings.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initFetchesTokenThenLogsIn() {
        RecoLive live = live(true);
        // Wrong password: onInit reports failure with the server's message and no login follows.
        live.init(RuntimeEnvironment.getApplication(), "127.0.0.1:7781", DEV, "13800000001", "wrong");
        await("onInit");
        assertEquals("onInit false 账号或密码错误", events.get(0));
        assertFalse(live.isInitSuccess());

        events.clear();
        // The same RecoLive is reused after the failed init, which shows a failed init leaves it
        // usable.
        live.init(RuntimeEnvironment.getApplication(), "127.0.0.1:7781", DEV, "13800000001", "boss123");
        await("onLogin");
        // Exact sequence: one successful onInit, then onLogin, with nothing between them.
        assertEquals("[onInit true ok, onLogin]", events.toString());
        assertTrue(live.isInitSuccess());
        assertTrue(live.isLogined());
        // the server issued the token for this device (the signed key matched)
        JsonElement token = server.data().getAsJsonArray("p2pTokens").get(0);
        assertEquals(DEV, token.getAsJsonObject().get("equipmentno").getAsString());

        // the app clears its listener: later events reach no one
        live.setLiveEventListener(null);
        // With no listener set, these events must not throw; idle delivers anything they posted to
        // the main thread.
        StandInPeer.event("Logout", "");
        StandInPeer.event("Login", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Each test ends with clean so the engine is released.
        live.clean();
    }

    @Test
    public void initResolvesTheServerHost() throws Exception {
        // resolved within the wait: the engine's init is the answer
        RecoLive named = live(true), schemed = live(true);
        // A host name is resolved too, so the named form of the address is accepted like the
        // numeric one.
        assertTrue(named.init(RuntimeEnvironment.getApplication(), "localhost:7781", DEV));
        named.clean();
        // the host of an address with a scheme is what is resolved
        assertTrue(schemed.init(RuntimeEnvironment.getApplication(), "ws://127.0.0.1:7781", DEV));
        schemed.clean();

        // a host that does not resolve: both inits give up (called off the main thread, whose
        // looper runs meanwhile)
        RecoLive three = live(true), five = live(true);
        // Each init runs on its own thread because an unresolvable host blocks until the resolve
        // wait ends. Daemon threads cannot keep the JVM alive if one hangs.
        Thread a = new Thread(() -> three.init(RuntimeEnvironment.getApplication(), "nohost.invalid:7781", DEV));
        Thread b = new Thread(() -> five.init(RuntimeEnvironment.getApplication(), "nohost.invalid:7781", DEV, "13800000001", "boss123"));
        a.setDaemon(true);
        b.setDaemon(true);
        a.start();
        b.start();
        // At most 100 rounds of 20 ms while either thread lives, advancing the main looper each
        // round so work init posts there can run.
        for (int i = 0; i < 100 && (a.isAlive() || b.isAlive()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Both threads must have returned, meaning both inits gave up within the wait.
        assertFalse(a.isAlive());
        assertFalse(b.isAlive());
    }

    @Test
    public void multiEngineLeavesTheOldDeviceForANewOne() {
        RecoLivePGImplMulti multi = new RecoLivePGImplMulti(server.baseUrl(), false);
        multi.setLiveEventListener(listener);
        // Full login and connection to the first device before switching.
        multi.init(RuntimeEnvironment.getApplication(), "127.0.0.1:7781", DEV, "13800000001", "boss123");
        await("onLogin");
        assertTrue(multi.start(DEV));
        await("onConnect");
        events.clear();
        // A second init names another device while the first is still connected.
        multi.init(RuntimeEnvironment.getApplication(), "127.0.0.1:7781", "RC-DEV-0002", "13800000001", "boss123");
        // the old device is disconnected
        assertFalse(multi.sendMessage("late"));
        await("onInit");
        // an event value may be empty
        assertEquals("", multi.getcontent("path=/a&peerpath=", "peerpath"));
        multi.clean();
    }

    @Test
    public void sessionSingleEngine() throws Exception {
        session(true);
    }

    @Test
    public void sessionMultiEngine() throws Exception {
        session(false);
    }

    /**
     * One complete session that the single and the multi engine must both pass.
     */
    private void session(boolean single) throws Exception {
        RecoLive live = live(single);
        // no engine yet: messaging and files are refused
        assertFalse(live.sendMessage("early"));
        assertEquals(-1, live.requestGetFile("/a", "/b"));

        live.init(RuntimeEnvironment.getApplication(), "127.0.0.1:7781", DEV, "13800000001", "boss123");
        await("onLogin");
        // a refused login (error data) is not a login
        StandInPeer.event("Logout", "");
        StandInPeer.event("Login", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(live.isLogined());
        // logged in but not connected to the device: the engine refuses
        assertFalse(live.sendMessage("early"));
        // With an engine but no connection requestGetFile gives 1, unlike the -1 for no engine and
        // the 0 for an accepted request.
        assertEquals(1, live.requestGetFile("/a", "/b"));
        // createWnd returns a ViewGroup that already holds one child view.
        assertEquals(1, ((ViewGroup) live.createWnd()).getChildCount());

        assertTrue(live.start(DEV));
        await("onConnect");
        assertTrue(live.isConnected());
        // Index of the next outgoing message, so the check below reads exactly the one just sent.
        int sent = StandInPeer.messages.size();
        assertTrue(live.sendMessage("{\"act\":\"ping\"}"));
        assertEquals("{\"act\":\"ping\"}", StandInPeer.messages.get(sent));
        // An incoming Message event reaches onNotify with its text unchanged.
        StandInPeer.event("Message", "{\"act\":\"pong\"}");
        await("onNotify {\"act\":\"pong\"}");

        File dir = Files.createTempDirectory("p2p").toFile();
        File remote = new File(dir, "remote.bin");
        File local = new File(dir, "local.bin");
        // 20000 bytes, all zero except the last set to 7, so a truncated or shifted copy fails the
        // byte comparison.
        byte[] bytes = new byte[20000];
        bytes[19999] = 7;
        Files.write(remote.toPath(), bytes);
        assertEquals(0, live.requestGetFile(remote.getPath(), local.getPath()));
        await("onFileFinish");
        // Progress arrives as complete/total in bytes, ending at 20000/20000.
        assertTrue(events.contains("onFileProgress " + local.getPath() + " 20000/20000"));
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        // progress without its numbers, or of a file over 2 GB, is passed over
        StandInPeer.event("FileProgress", "path=" + local.getPath());
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so this total cannot be passed on as
        // onFileProgress's int.
        StandInPeer.event("FileProgress", "path=" + local.getPath() + "&total=3000000000&position=16384");
        // Idle delivers both events; getting past this line without an exception is the check.
        shadowOf(Looper.getMainLooper()).idle();

        File uploaded = new File(dir, "uploaded.bin");
        events.clear();
        // Upload under a new name; the uploaded file must match the original bytes.
        assertEquals(0, live.requestPutFile(local.getPath(), uploaded.getPath()));
        await("onFileFinish");
        assertArrayEquals(bytes, Files.readAllBytes(uploaded.toPath()));

        assertTrue(live.startVideo());
        File shot = new File(dir, "shot.jpg");
        // snapShot only starts the capture; the file's path arrives later through onSnapShot.
        assertTrue(live.snapShot(shot.getPath()));
        await("onSnapShot " + shot.getPath());
        assertTrue(shot.length() > 0);

        // stop drops the connection, and isConnected reflects that at once.
        live.stop();
        assertFalse(live.isConnected());
        live.clean();
    }

    @Test
    public void elapsedTimeIsLoggedFromItsRecordedStart() {
        // LogManager pairs a recorded start with a later elapsed log by the same label.
        LogManager log = new LogManager();
        log.recordStartTime("Init to Login", DEV);
        log.v4Elapsed("RecoLive", "Init to Login");
        // ShadowLog captures the line under the tag given to v4Elapsed.
        assertTrue(ShadowLog.getLogsForTag("RecoLive").get(0).msg.startsWith("Init to Login elapsed: "));
    }

    private RecoLive live(boolean single) {
        RecoLive live = new RecoLive();
        // Single or multi engine as the caller asks, each pointed at this test's stub server and
        // listener.
        live.setSingleMode(single);
        live.setAuthServer(server.baseUrl());
        live.setLiveEventListener(listener);
        return live;
    }

    /**
     * Shared by every RecoLive a test builds; onAuth and onDeviceIsOnline record fewer details
     * than their arguments carry.
     */
    private final RecoLive.RecoLiveEvent listener = new RecoLive.RecoLiveEvent() {
        public void onInit(boolean success, String errorMsg) { events.add("onInit " + success + " " + errorMsg); }
        public void onLogin() { events.add("onLogin"); }
        public void onLogout() { events.add("onLogout"); }
        public void onAuth(boolean authSuccess, String errorMsg) { events.add("onAuth " + authSuccess); }
        public void onConnect() { events.add("onConnect"); }
        public void onDisconnected() { events.add("onDisconnected"); }
        public void onOffLine() { events.add("onOffLine"); }
        public void onNotify(String messageJson) { events.add("onNotify " + messageJson); }
        public void onFilePutRequest(String filePath) { events.add("onFilePutRequest " + filePath); }
        public void onFileAccept() { events.add("onFileAccept"); }
        public void onFileAbort() { events.add("onFileAbort"); }
        public void onFileFinish() { events.add("onFileFinish"); }
        public void onFileReject() { events.add("onFileReject"); }
        public void onFileProgress(String path, int total, int complete) { events.add("onFileProgress " + path + " " + complete + "/" + total); }
        public void onSnapShot(String path) { events.add("onSnapShot " + path); }
        public void onDeviceIsOnline(String deviceId, boolean isOnline) { events.add("onDeviceIsOnline"); }
    };

    /** Lets the main looper run until an event starting so has come (the token request takes a while). */
    private void await(String event) {
        // At most 500 rounds of 20 ms, about 10 s. Each round advances the looper clock and sleeps
        // real time so background threads also progress, and the loop stops as soon as a matching
        // event appears.
        for (int i = 0; i < 500 && events.stream().noneMatch(e -> e.startsWith(event)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps waiting; the final assertion decides.
                Thread.currentThread().interrupt();
            }
        }
        // The failure message lists every recorded event, showing what came instead.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith(event)));
    }
}
