package com.zennoria.meeting.sdk.basis.manager;

import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.LocalDeviceControl;
import com.zennoria.meeting.sdk.basis.SdkParams;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): picks the engine for a provider
 * type. Only the local stand-in engine (provider type 1) is available.
 */
public class ProviderManager {
    public static final int PROVIDER_LOCAL = 1;

    private static final ProviderManager INSTANCE = new ProviderManager();

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    public boolean isProviderSupported(int providerType) {
        return providerType == PROVIDER_LOCAL;
    }

    public DeviceControl create(int providerType, SdkParams params) {
        if (!isProviderSupported(providerType)) {
            throw new IllegalArgumentException("provider " + providerType + " is not supported");
        }
        return new LocalDeviceControl(params);
    }
}
