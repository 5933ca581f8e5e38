// Stand-in for the Mob SMSSDK's cn.smssdk.EventHandler (not on Maven Central): the callback the app
// registers with SMSSDK. afterEvent(event, result, data): data is a Throwable when result is not
// SMSSDK.RESULT_COMPLETE.
package cn.smssdk;

public class EventHandler {

    public EventHandler() {
    }

    public void afterEvent(int event, int result, Object data) {
    }
}
