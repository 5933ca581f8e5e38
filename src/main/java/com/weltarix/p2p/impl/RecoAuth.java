/*
 * Holds the state of one token authentication. The token goes out through getAuthMsg, the JSON
 * reply is fed to parseAuthResult, and checkAuth then decides whether the connection may go on.
 * clearState resets result, message and token before a new attempt.
 */
package com.weltarix.p2p.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于P2P配置连接的标准验证过程.
 */

public class RecoAuth {
    private boolean usedAuth = true;
    private boolean isSuccess;
    private String devId = "";
    private String token = "";
    private String errMsg = "";

    public void clearState() {
        isSuccess = false;
        errMsg = "";
        setTokenInfo("", "");
    }

    public boolean checkAuth() {
        // Passes at once when authentication is switched off; otherwise it passes only after a
        // parsed reply whose result was true.
        return !usedAuth || isSuccess;
    }

    public boolean isUsedAuth() {
        return usedAuth;
    }

    public void setUsedAuth(boolean usedAuth) {
        this.usedAuth = usedAuth;
    }

    public boolean isAuthSuccess() { return isSuccess; }

    public void setTokenInfo(String id, String token) {
        devId = id;
        this.token = token;
    }

    public String getAuthMsg() {
        return "reco_auth?token=" + token;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Returns true only for a reply whose act is reco_auth and which has both result and msg.
     * Other acts and JSON errors return false and keep the earlier message, but a reply that has
     * result and lacks msg still overwrites isSuccess before failing.
     */
    public boolean parseAuthResult(String auth_result) {
        try {
            JSONObject reply = new JSONObject(auth_result);
            String action = reply.getString("act");
            if (action.equals("reco_auth")) {
                isSuccess = reply.getBoolean("result");
                errMsg = reply.getString("msg");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
