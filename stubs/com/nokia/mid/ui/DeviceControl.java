// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: the vibrator is part of
// the phone, and a MIDlet in MicroEmulator has none to drive, so this plain stand-in only takes the calls.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
    }

    public static void stopVibra() {
    }
}
