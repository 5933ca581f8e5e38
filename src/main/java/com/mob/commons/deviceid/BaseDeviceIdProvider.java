package com.mob.commons.deviceid;

import android.content.Context;

/**
 * The device ids a provider answers. Each getter returns null when the id is not available.
 */
public abstract class BaseDeviceIdProvider {

    protected Context context;

    public BaseDeviceIdProvider(Context context) {
        this.context = context;
    }

    public abstract String getImei();

    public abstract String getOaid();

    public abstract String getAaid();

    public abstract String getVaid();
}
