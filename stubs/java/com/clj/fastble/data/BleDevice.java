// Stand-in for FastBle's BleDevice (com.clj.fastble): a scanned or connected device.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A null device throws here; FastBle's BleDevice returns null.
     */
    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }
}
