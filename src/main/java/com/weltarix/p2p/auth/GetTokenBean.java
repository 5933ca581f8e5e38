/*
 * The token reply as plain data: the fields have no setters, so the JSON parser fills them
 * directly and callers only read them. data stays null when the reply carries none.
 */
package com.weltarix.p2p.auth;

/**
 * Reply of the token request: {"success":1,"message":"...","data":{"token":"..."}}. Only
 * success == 1 carries data.
 */
public class GetTokenBean {

    private int success;
    private String message;
    private DataBean data;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
