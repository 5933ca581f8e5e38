// Stand-in for the Mob SMSSDK's cn.smssdk.SMSSDK (not on Maven Central). The real SDK asks Mob's
// server to text a code; here no text is sent. The code itself is checked by the app's own server
// (its SMS codes live in the stand-in server's data), so getVerificationCode only reports the
// request to every registered handler, on the caller's thread (the app's handlers repost to the
// main looper themselves): EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE and data Boolean.FALSE
// (not a "smart" verification) for a valid phone, RESULT_ERROR with a Throwable otherwise. A phone
// is valid when it is all digits, and for country "86" 11 digits starting with 1. Each request is
// kept in `requests` as "country phone".
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static final List<String> requests = new ArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        synchronized (requests) {
            requests.add(country + " " + phone);
        }
        boolean valid = phone != null && phone.matches("[0-9]+")
                && (!"86".equals(country) || phone.matches("1[0-9]{10}"));
        for (EventHandler handler : handlers) {
            if (valid) {
                handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            } else {
                handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                        new IllegalArgumentException("invalid phone number: " + phone));
            }
        }
    }
}
