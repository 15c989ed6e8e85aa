package com.renbenix.camera360.base.device;

import android.content.Context;
import android.os.Vibrator;

/**
 * Device features used by the screens (the vibrator).
 */
public class DeviceController {

    /**
     * Vibrates with the pattern (off/on times in ms); repeat is the index to repeat from, -1 for
     * once.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }
    }
}
