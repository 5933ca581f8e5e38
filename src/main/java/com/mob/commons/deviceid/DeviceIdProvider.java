/*
 * Reads several device identifiers from a content provider and caches each in a CacheEntry with an
 * expiry time. The synchronized getters return null without a context and otherwise delegate to
 * queryValue. queryValue serves a cached value until its expiry passes, and otherwise queries the
 * provider and stores the value and expiry columns. A status other than 1000 registers a broadcast
 * receiver once and re-reads the tracking entry. The receiver zeroes an entry's expiry when a
 * broadcast lists this app's package and names that entry's key, so the next getter call queries
 * the provider again.
 */
package com.mob.commons.deviceid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.mob.commons.StringTable;

import java.util.ArrayList;

public class DeviceIdProvider extends BaseDeviceIdProvider {

    /**
     * Each key is both the selection argument sent with the query and the name the receiver
     * matches to reset this entry.
     */
    private final CacheEntry aaidCache = new CacheEntry(StringTable.get(71));

    private final CacheEntry oaidCache = new CacheEntry(StringTable.get(69));

    private final CacheEntry vaidCache = new CacheEntry(StringTable.get(70));

    private final CacheEntry imeiCache = new CacheEntry(StringTable.get(75));

    /**
     * Read only with refresh true, so its expiry is never set; isTrackingLimited checks whether
     * its value is non-null rather than calling isValid.
     */
    private final CacheEntry trackingCache = new CacheEntry(StringTable.get(125));

    /**
     * Stays null until a query reports a status other than 1000; registerChangeReceiver creates it
     * at most once.
     */
    private BroadcastReceiver receiver;

    public DeviceIdProvider(Context context) {
        super(context);
    }

    @Override
    public synchronized String getImei() {
        if (this.context == null) {
            return null;
        }
        // Passing false lets a still-valid cached value return without touching the provider.
        return queryValue(this.context.getApplicationContext(), this.imeiCache, false);
    }

    @Override
    public synchronized String getOaid() {
        if (this.context == null) {
            return null;
        }
        return queryValue(this.context.getApplicationContext(), this.oaidCache, false);
    }

    @Override
    public synchronized String getAaid() {
        if (this.context == null) {
            return null;
        }
        return queryValue(this.context.getApplicationContext(), this.aaidCache, false);
    }

    @Override
    public synchronized String getVaid() {
        if (this.context == null) {
            return null;
        }
        return queryValue(this.context.getApplicationContext(), this.vaidCache, false);
    }

    // Returns the cached value while it is still valid, otherwise reads it from the content provider.
    private String queryValue(Context context, CacheEntry entry, boolean refresh) {
        if (entry == null) {
            return null;
        }
        // Refresh true skips the cache entirely; isTrackingLimited relies on this to force a
        // provider read.
        if (!refresh && entry.isValid()) {
            return entry.value;
        }
        Uri uri = Uri.parse(StringTable.get(124));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, new String[]{entry.key}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int valueIndex = cursor.getColumnIndex(StringTable.get(126));
                String value;
                // If the value column is missing, the cached value is left unchanged and null is
                // returned.
                if (valueIndex >= 0) {
                    value = cursor.getString(valueIndex);
                    entry.setValue(value);
                } else {
                    value = null;
                }
                // On the refresh path only the value is stored, and expiry and status are ignored.
                if (!refresh) {
                    int expiryIndex = cursor.getColumnIndex(StringTable.get(130));
                    if (expiryIndex >= 0) {
                        entry.setExpiry(cursor.getLong(expiryIndex));
                    }
                    int codeIndex = cursor.getColumnIndex(StringTable.get(119));
                    // If the cached tracking value is "1", isTrackingLimited(false) returns false
                    // and isTrackingLimited(true) then queries the provider again.
                    if (codeIndex >= 0 && cursor.getInt(codeIndex) != 1000) {
                        registerChangeReceiver();
                        if (!isTrackingLimited(false)) {
                            isTrackingLimited(true);
                        }
                    }
                }
                // Closed here on success; the catch block closes it when an exception is thrown.
                cursor.close();
                return value;
            }
            // Reached only when the query returned no cursor. Storing "1" makes later
            // isTrackingLimited(false) calls answer false from the cache without querying.
            if (refresh) {
                entry.setValue("1");
            }
            if (isTrackingLimited(false)) {
                isTrackingLimited(true);
            }
        } catch (Throwable th) {
            // Any failure is reported and the method falls through to return null.
            ErrorReporter.getInstance().report(th);
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private void registerChangeReceiver() {
        try {
            if (this.receiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(StringTable.get(131));
                this.receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean listsThisApp = false;
                        if (context != null && intent != null) {
                            try {
                                // Only an extra equal to 2, together with a package list
                                // containing this app, makes the broadcast apply here.
                                if (intent.getIntExtra(StringTable.get(127), 0) == 2) {
                                    ArrayList<String> packageNames = intent.getStringArrayListExtra(StringTable.get(128));
                                    if (packageNames != null) {
                                        listsThisApp = packageNames.contains(context.getPackageName());
                                    }
                                }
                                if (listsThisApp) {
                                    String changedKey = intent.getStringExtra(StringTable.get(129));
                                    if (changedKey != null) {
                                        // A zero expiry makes isValid false, so the matching
                                        // getter re-queries next time; unrecognised keys are
                                        // ignored.
                                        if (changedKey.equals(StringTable.get(71))) {
                                            DeviceIdProvider.this.aaidCache.setExpiry(0);
                                        } else if (changedKey.equals(StringTable.get(69))) {
                                            DeviceIdProvider.this.oaidCache.setExpiry(0);
                                        } else if (changedKey.equals(StringTable.get(70))) {
                                            DeviceIdProvider.this.vaidCache.setExpiry(0);
                                        } else if (changedKey.equals(StringTable.get(75))) {
                                            DeviceIdProvider.this.imeiCache.setExpiry(0);
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                            }
                        }
                    }
                };
                // The permission argument limits delivery to broadcasters holding it.
                this.context.registerReceiver(this.receiver, filter, StringTable.get(132), null);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * With refresh false and a cached value, answers from the cache regardless of expiry;
     * otherwise forces a provider read. Only the exact string "0" counts as limited; null or any
     * other value gives false.
     */
    private boolean isTrackingLimited(boolean refresh) {
        if (!refresh && this.trackingCache != null && this.trackingCache.getValue() != null) {
            return this.trackingCache.getValue().equals("0");
        }
        String value = queryValue(this.context, this.trackingCache, true);
        if (value == null || !"0".equals(value)) {
            return false;
        }
        return true;
    }

    public static class CacheEntry {

        private String key;

        /**
         * Compared with System.currentTimeMillis; the default 0 means a new entry is invalid until
         * a query sets it.
         */
        private long expiry;

        private String value;

        public CacheEntry(String key) {
            this.key = key;
        }

        public void setExpiry(long expiry) {
            this.expiry = expiry;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isValid() {
            return this.expiry > System.currentTimeMillis();
        }
    }
}
