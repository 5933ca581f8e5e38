// Example for com.mob.commons.deviceid.DeviceIdProvider, as a caller writes it: one provider on the
// application context, asked for each id. The provider reads them from a content provider whose
// address and columns sit in the Mob SDK's hidden string table; its stand-in (stubs/libs) decodes
// none of them, so on this device no provider answers and each id prints as null. Android is
// Robolectric, so the class runs itself under it, like the app's start (host.Start):
//   mvn -q -B test-compile exec:java -Dexec.mainClass=examples.DeviceIdExample
package examples;

import com.mob.commons.deviceid.DeviceIdProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdExample {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(DeviceIdExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        DeviceIdProvider ids = new DeviceIdProvider(RuntimeEnvironment.getApplication());
        System.out.println("IMEI: " + ids.getImei());
        System.out.println("OAID: " + ids.getOaid());
        System.out.println("AAID: " + ids.getAaid());
        System.out.println("VAID: " + ids.getVaid());
    }
}
