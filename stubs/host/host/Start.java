// Stand-in for the launcher: the README's start command. It starts the stand-in server on 127.0.0.1,
// points the app at it through the app's own server-address setting, launches SplashActivity as the
// launcher does, runs the main looper, follows every activity the app starts and prints each screen.
package host;

import com.weltarix.shopmanager.ui.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Device device = new Device(Integer.getInteger("port", 0));
        System.out.println("stand-in server: " + device.server.baseUrl());
        device.start(SplashActivity.class, null);
        String last = "";
        for (int i = 0; i < 40; i++) {
            device.run(250);
            String screen = device.screen();
            if (!screen.equals(last)) {
                System.out.println(screen);
                last = screen;
            }
        }
        device.shutdown();
    }
}
