/*
 * Reports an engine type and server address for a device id to a listener, through an AsyncTask
 * started by start(). The background step returns null, so onPostExecute always falls back to the
 * pg type with the fixed server address before calling the listener. Nothing is reported when the
 * checker was built without a listener.
 */
package com.weltarix.p2p.impl;

import android.os.AsyncTask;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class EngineVersionChecker {

    /**
     * Receives the id given to the constructor along with the type and address. It is called from
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    public interface Listener {
        void onEngineTypeDetected(String id, ENGINETYPE type, String serverAddress);
    }

    private enum Fields {
        use_new_p2p,
        errno,
        errmsg,
        p2p_service,
        device_id,
        enable_new;
    }

    public enum ENGINETYPE {
        pg,
        unknown,
    }

    public static class EngineVersionInfo {
        public ENGINETYPE type;
        public String serverAddress;

        public EngineVersionInfo(ENGINETYPE type, String serverAddress) {
            this.type = type;
            this.serverAddress = serverAddress;
        }
    }

    static final String TAG = "EngineVersionChecker";
    Listener listener;
    String id;

    public EngineVersionChecker(String id, Listener listener) {
        this.id = id;
        this.listener = listener;
    }

    public void start(){
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        new RequestTask().execute();

    }

    class RequestTask extends AsyncTask<String, String, EngineVersionInfo> {

        @Override
        protected EngineVersionInfo doInBackground(String... params) {
            return null;   //将该返回值作为onPostExecute的参数继续传递给onPostExecute()方法中
        }

        @Override
        protected void onPostExecute(EngineVersionInfo info) {
            if(listener != null) {
                // A null result, which is what doInBackground returns, is replaced by the default
                // pg entry.
                if(info == null) info = new EngineVersionInfo(ENGINETYPE.pg, "p2p.server.example:7781");
                listener.onEngineTypeDetected(id, info.type, info.serverAddress);
            }

        }
    }


    public static void main(String args[])
            throws IOException, NoSuchAlgorithmException, KeyStoreException, CertificateException, KeyManagementException {
    }
}
