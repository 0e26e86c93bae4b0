/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves.
 * The vibrator is a device the emulator does not have: startVibra does nothing.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
    private DeviceControl() {
    }

    public static void startVibra(int freq, long duration) {
    }
}
