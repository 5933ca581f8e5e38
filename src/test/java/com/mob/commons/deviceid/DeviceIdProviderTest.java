/*
 * Robolectric test of DeviceIdProvider's caching. An IdCursor is installed as the content
 * resolver's cursor, so every id query lands on it, and per-key query counts show when a cached
 * value was reused. Three rules are checked in turn. A value with a future expiry and status 1000
 * is served from cache after the provider's value changes. With another status, a matching
 * broadcast for this package drops the entry. A value whose expiry has passed is queried on each
 * call. Column names and broadcast fields come from StringTable by index.
 */
package com.mob.commons.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mob.commons.StringTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    /** Plays the id provider the table names: one row per key (the selection argument), counting queries. */
    static class IdCursor extends BaseCursor {
        /**
         * Values keyed by the selection argument; a key with no entry returns a null string.
         */
        final Map<String, String> values = new HashMap<>();
        /**
         * Query count per key; an unchanged count after a getter call means the value came from
         * cache.
         */
        final Map<String, Integer> queries = new HashMap<>();
        long expiry;
        int code;
        private String key;

        @Override
        public void setQuery(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Takes the key from the first selection argument, so a query without arguments would
            // throw here.
            key = args[0];
            queries.merge(key, 1, Integer::sum);
        }

        @Override
        public boolean moveToFirst() {
            // Always reports a row, so every query is treated as found.
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            // Three StringTable columns map to indices 0 to 2 and any other name to -1; the
            // getters ignore the index and answer by type.
            return Arrays.asList(StringTable.get(126), StringTable.get(130), StringTable.get(119)).indexOf(column);
        }

        @Override
        public String getString(int column) {
            return values.get(key);
        }

        @Override
        public long getLong(int column) {
            return expiry;
        }

        @Override
        public int getInt(int column) {
            return code;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void idsAreCachedUntilExpiredOrChanged() {
        Application app = RuntimeEnvironment.getApplication();
        // the broadcaster must hold the permission the table names (here the test plays it)
        shadowOf(app).grantPermissions(StringTable.get(132));
        DeviceIdProvider ids = new DeviceIdProvider(app);
        // no provider on this device
        assertNull(ids.getOaid());

        IdCursor provider = new IdCursor();
        // From here the shadow resolver hands this cursor to every query.
        shadowOf(app.getContentResolver()).setCursor(provider);
        String oaid = StringTable.get(69), imei = StringTable.get(75);
        provider.values.put(oaid, "oaid-1");
        provider.values.put(imei, "imei-1");
        // An hour ahead, so entries stay valid for the whole test.
        provider.expiry = System.currentTimeMillis() + 3600_000;
        provider.code = 1000;
        assertEquals("oaid-1", ids.getOaid());
        provider.values.put(oaid, "oaid-2");
        // Still the first value although the provider changed, and the count below confirms that
        // no second query ran.
        assertEquals("oaid-1", ids.getOaid());
        assertEquals(1, (int) provider.queries.get(oaid));

        // a status other than 1000 listens for changes: a type-2 broadcast naming this package expires the entry
        provider.code = 1001;
        assertEquals("imei-1", ids.getImei());
        provider.values.put(imei, "imei-2");
        // A broadcast naming another package must leave the cached value in place.
        change(app, "other.package", imei);
        assertEquals("imei-1", ids.getImei());
        change(app, app.getPackageName(), imei);
        assertEquals("imei-2", ids.getImei());
        // Two queries for this key: the first load and the reload after the matching broadcast.
        // The oaid entry, cached under status 1000, survives.
        assertEquals(2, (int) provider.queries.get(imei));
        assertEquals("oaid-1", ids.getOaid());

        // an expiry already past is not cached
        String vaid = StringTable.get(70);
        provider.values.put(vaid, "vaid-1");
        // Expiry 0 lies in the past, so each getVaid call queries again, and two calls give a
        // count of 2.
        provider.expiry = 0;
        assertEquals("vaid-1", ids.getVaid());
        assertEquals("vaid-1", ids.getVaid());
        assertEquals(2, (int) provider.queries.get(vaid));
    }

    private static void change(Application app, String pkg, String key) {
        // Builds the change broadcast: its action, a type of 2, a list holding the package, and
        // the key, each under a StringTable name.
        Intent intent = new Intent(StringTable.get(131));
        intent.putExtra(StringTable.get(127), 2);
        intent.putStringArrayListExtra(StringTable.get(128), new ArrayList<>(Arrays.asList(pkg)));
        intent.putExtra(StringTable.get(129), key);
        app.sendBroadcast(intent);
        // Runs the main looper so the receiver handles the broadcast before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
