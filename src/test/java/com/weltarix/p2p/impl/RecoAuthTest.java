/*
 * Drives RecoAuth through its token handshake. Setting a token builds the auth message. Parsed
 * replies open the gate that checkAuth reports or keep it shut. clearState resets both the token
 * and the gate, and switching auth off makes checkAuth pass.
 */
package com.weltarix.p2p.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecoAuthTest {

    @Test
    public void handshakeGatesUntilTheDeviceAccepts() {
        RecoAuth auth = new RecoAuth();
        auth.setTokenInfo("RC-DEV-0001", "t1");
        assertEquals("reco_auth?token=t1", auth.getAuthMsg());
        assertFalse(auth.checkAuth());

        // other messages are not an answer; a refusal keeps the gate shut
        assertFalse(auth.parseAuthResult("{\"act\":\"hello\"}"));
        // parseAuthResult returns true for any reco_auth answer, a refusal included; the result
        // field, not the return value, decides whether the gate opens, and msg becomes the error
        // text.
        assertTrue(auth.parseAuthResult("{\"act\":\"reco_auth\",\"result\":false,\"msg\":\"bad token\"}"));
        assertFalse(auth.checkAuth());
        assertEquals("bad token", auth.getErrMsg());

        assertTrue(auth.parseAuthResult("{\"act\":\"reco_auth\",\"result\":true,\"msg\":\"\"}"));
        assertTrue(auth.checkAuth());

        // a disconnect clears it; switched off, nothing is gated
        auth.clearState();
        assertFalse(auth.checkAuth());
        assertEquals("reco_auth?token=", auth.getAuthMsg());
        auth.setUsedAuth(false);
        assertTrue(auth.checkAuth());
    }
}
