// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// the device's vibrator, handed on to the emulator's device (what MIDP's Display.vibrate uses).
package com.nokia.mid.ui;

import org.microemu.device.DeviceFactory;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        DeviceFactory.getDevice().vibrate((int) duration);
    }

    public static void stopVibra() {
        DeviceFactory.getDevice().vibrate(0);
    }
}
