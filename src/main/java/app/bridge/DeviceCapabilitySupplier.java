package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;

import com.my.musiclifesim.MainActivity;

import functions.ValueSupplier;

public final class DeviceCapabilitySupplier implements ValueSupplier {
    public final int kind;
    public final MainActivity object;

    public DeviceCapabilitySupplier(MainActivity mainActivity, int i) {
        this.kind = i;
        this.object = mainActivity;
    }

    @Override // functions.ValueSupplier
    public final Object call() {
        int i = this.kind;
        Context context = this.object;
        // Kind 0 yields a Boolean. Any other kind yields the "mls_renderer_recovery" preferences,
        // so callers must cast by kind.
        switch (i) {
            case 0:
                PackageManager packageManager = context.getPackageManager();
                // True if either listed feature is present or the device has no touchscreen.
                return Boolean.valueOf(packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") || packageManager.hasSystemFeature("org.chromium.arc") || !packageManager.hasSystemFeature("android.hardware.touchscreen"));
            default:
                // Mode 0 is MODE_PRIVATE.
                return context.getSharedPreferences("mls_renderer_recovery", 0);
        }
    }
}
