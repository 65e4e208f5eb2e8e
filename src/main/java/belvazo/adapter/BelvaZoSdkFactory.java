/*
 * Returns a new BelvaZoSdkAdapter, typed as PlatformSDKDelegate, on each create call.
 */
package belvazo.adapter;

import org.bradalix.lib.PlatformSDKDelegate;

public class BelvaZoSdkFactory {
    public static PlatformSDKDelegate create() {
        return new BelvaZoSdkAdapter();
    }
}
