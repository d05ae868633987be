/*
 * Supplies one of two values for MainActivity through call(), chosen by the kind fixed at
 * construction: kind 0 gives a Boolean device check, and any other kind gives the private
 * SharedPreferences named "mls_renderer_recovery".
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;

import com.my.musiclifesim.MainActivity;

import functions.ValueSupplier;

public final class DeviceCapabilitySupplier implements ValueSupplier {
    public final int kind;
    public final MainActivity activity;

    public DeviceCapabilitySupplier(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // functions.ValueSupplier
    public final Object call() {
        Context context = this.activity;
        switch (this.kind) {
            case 0:
                PackageManager packageManager = context.getPackageManager();
                // True if either named system feature is reported or no touchscreen is; a
                // touchscreen device with neither feature gives false.
                return Boolean.valueOf(packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") || packageManager.hasSystemFeature("org.chromium.arc") || !packageManager.hasSystemFeature("android.hardware.touchscreen"));
            default:
                return context.getSharedPreferences("mls_renderer_recovery", Context.MODE_PRIVATE);
        }
    }
}
