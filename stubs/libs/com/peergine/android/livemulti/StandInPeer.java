// Part of the Peergine stand-in (not on Maven Central; not rebuilt): the far side of the P2P
// session. There is no device and no P2P server here, so a test or an example plays the device
// through this class, and reads what the engines sent it.
//   event(act, data) raises the event on every initialised engine, through its listener on the
//   main looper, with sPeer = the device the engine is connected to ("" when none). Acts and data
//   as the p2p library parses them: "Message"/"Notify" (data = the text), "FilePutRequest"
//   (data "peerpath=<path>": the device offers that file; acceptFile then copies it),
//   "Disconnect", "Offline" (the engine drops its connection first), "Logout", "FileAbort" ...
//   messages holds every text the engines sent with MessageSend, in order.
// The device's files are this host's files: a "peer path" is a path on this machine.
package com.peergine.android.livemulti;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public final class StandInPeer {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void event(String act, String data) {
        for (Engine engine : Engine.engines) {
            engine.peerEvent(act, data);
        }
    }
}
