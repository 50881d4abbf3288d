// Stand-in for FastBle's BleManager (com.clj.fastble): scan, connect, indicate and write on android.bluetooth;
// every callback runs on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both waits are fixed at 10 s here. FastBle takes the scan time from the scan rule and the
     * connect time from setConnectOverTime.
     */
    private static final long SCAN_TIME = 10000, CONNECT_TIMEOUT = 10000;
    private Context context;
    private Handler main;
    private BleScanRuleConfig rule;
    private final Map<String, Conn> conns = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        main = new Handler(Looper.getMainLooper());
        conns.clear();
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        return adapter().isEnabled();
    }

    public void enableBluetooth() {
        adapter().enable();
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    public void scan(final BleScanCallback callback) {
        // This stub does not check that Bluetooth is on. When it is off, getBluetoothLeScanner
        // gives null and startScan throws, while FastBle calls onScanStarted(false) and returns.
        final BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        final BleScanRuleConfig r = rule;
        final List<BleDevice> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                main.post(() -> {
                    for (BleDevice d : found) if (d.getMac().equals(result.getDevice().getAddress())) return;
                    if (r != null && !r.matches(result)) return;
                    BleDevice d = new BleDevice(result.getDevice(), result.getRssi());
                    found.add(d);
                    callback.onScanning(d);
                });
            }
        };
        main.post(() -> callback.onScanStarted(true));
        scanner.startScan(scanCallback);
        main.postDelayed(() -> {
            scanner.stopScan(scanCallback);
            callback.onScanFinished(found);
        }, SCAN_TIME);
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(adapter().getRemoteDevice(mac), 0), callback);
    }

    /**
     * Bluetooth state is not checked here either, while FastBle reports onConnectFail when the
     * adapter is off.
     */
    public void connect(BleDevice device, BleGattCallback callback) {
        Conn c = new Conn(device, callback);
        main.post(callback::onStartConnect);
        conns.put(device.getMac(), c);
        main.postDelayed(c.timeout, CONNECT_TIMEOUT);
        c.gatt = device.getDevice().connectGatt(context, false, c);
    }

    public void indicate(BleDevice device, String service, String uuid, final BleIndicateCallback callback) {
        Conn c = conns.get(device.getMac());
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(service, uuid);
        BluetoothGattDescriptor desc = ch == null ? null : ch.getDescriptor(CCCD);
        if (desc != null && c.gatt.setCharacteristicNotification(ch, true)) {
            c.indicates.put(ch.getUuid(), callback);
            desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if (c.gatt.writeDescriptor(desc)) return;
            c.indicates.remove(ch.getUuid());
        }
        main.post(() -> callback.onIndicateFailure(new BleException(102, "indicate failed")));
    }

    public void stopIndicate(BleDevice device, String service, String uuid) {
        Conn c = conns.get(device.getMac());
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(service, uuid);
        if (ch == null) return;
        c.indicates.remove(ch.getUuid());
        c.gatt.setCharacteristicNotification(ch, false);
        BluetoothGattDescriptor desc = ch.getDescriptor(CCCD);
        if (desc == null) return;
        desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        c.gatt.writeDescriptor(desc);
    }

    /**
     * This stub sends the whole array in one write and reports success as packet 1 of 1. By
     * default FastBle splits data longer than 20 bytes into packets and reports each packet.
     */
    public void write(BleDevice device, String service, String uuid, byte[] data, final BleWriteCallback callback) {
        Conn c = conns.get(device.getMac());
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(service, uuid);
        if (ch != null) {
            c.writeCallback = callback;
            c.written = data;
            ch.setValue(data);
            if (c.gatt.writeCharacteristic(ch)) return;
            c.writeCallback = null;
        }
        main.post(() -> callback.onWriteFailure(new BleException(102, "write failed")));
    }

    public boolean isConnected(BleDevice device) {
        Conn c = device == null ? null : conns.get(device.getMac());
        return c != null && c.connected;
    }

    public void disconnectAllDevice() {
        for (final Conn c : new ArrayList<>(conns.values())) {
            c.end();
            if (c.connected) main.post(() -> c.callback.onDisConnected(true, c.device, c.gatt, 0));
        }
    }

    /** One GATT client; its events are handled on the main looper. */
    private class Conn extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleIndicateCallback> indicates = new HashMap<>();
        final Runnable timeout = () -> fail(103, "connect time-out");
        BluetoothGatt gatt;
        boolean connected;
        BleWriteCallback writeCallback;
        byte[] written;

        Conn(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        boolean current() {
            return conns.get(device.getMac()) == this;
        }

        BluetoothGattCharacteristic characteristic(String service, String uuid) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(uuid));
        }

        void end() {
            conns.remove(device.getMac());
            main.removeCallbacks(timeout);
            gatt.disconnect();
            gatt.close();
        }

        void fail(int code, String description) {
            end();
            callback.onConnectFail(device, new BleException(code, description));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!current()) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (connected) {
                    end();
                    callback.onDisConnected(false, device, g, status);
                } else {
                    fail(101, "GATT failure " + status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (!current()) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(101, "service discovery failure " + status);
                    return;
                }
                main.removeCallbacks(timeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> {
                BleIndicateCallback cb = indicates.get(d.getCharacteristic().getUuid());
                if (cb == null || !current()) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onIndicateSuccess();
                else cb.onIndicateFailure(new BleException(101, "GATT failure " + status));
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            main.post(() -> {
                BleWriteCallback cb = writeCallback;
                writeCallback = null;
                if (cb == null || !current()) return;
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onWriteSuccess(1, 1, written);
                else cb.onWriteFailure(new BleException(101, "GATT failure " + status));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            main.post(() -> {
                BleIndicateCallback cb = indicates.get(ch.getUuid());
                if (cb != null && current()) cb.onCharacteristicChanged(value);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
