// Stand-in for the drip pump (a device that can't be had here), used by the start command and the tests.
package stubs.pump;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;

/** Stand-in for the real drip pump: a simulated BLE device answering Modbus RTU, through Robolectric's Bluetooth shadows. */
public class Pump {
    public static final Map<String, Pump> ALL = new LinkedHashMap<>();
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac, name, model;
    public final int serial;
    public int rssi = -50;
    /** A pump that takes every frame but never answers. */
    public boolean silent;
    private final int[] hold = new int[50];
    private final boolean[] coils = new boolean[8];
    private final int[] newClock = new int[3];
    private boolean clockWritten;
    private long clockOffset = -3 * 3600_000L;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable stopDrip = () -> coils[1] = false;

    public Pump(String mac, String name, int serial, String model) {
        this.mac = mac.toUpperCase();
        this.name = name;
        this.serial = serial;
        this.model = model;
        hold[8] = 4000; // 15 ml/min
        hold[9] = 1000;
        hold[10] = 600;
        hold[12] = 1;
        ALL.put(this.mac, this);
    }

    public static Pump get(String mac) {
        return ALL.get(mac.toUpperCase());
    }

    public int[] hold() {
        Calendar c = clock();
        int[] t = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        System.arraycopy(t, 0, hold, 14, 6);
        return hold;
    }

    public boolean coil(int i) {
        return coils[i];
    }

    public Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    /** Bluetooth (LE) on, the pump advertising, and a connect to its device (or its MAC) reaching it. */
    public Pump switchOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x02, 0x00, (byte) (name.length() + 1), 0x09}, 0, 9);
        adv.write(name.getBytes(), 0, name.length());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, 1, 1, 0, 255, 0x7f, rssi, 0,
                ScanRecord.parseFromBytes(adv.toByteArray()), System.nanoTime()));
        Handler main = new Handler(Looper.getMainLooper());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHAR,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(ch);
            BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app.onConnectionStateChange(g, s, n); }
                @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
                @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }
                @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorRead(g, d, s); }
                @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { app.onCharacteristicRead(g, c, s); }
                @Override public void onMtuChanged(BluetoothGatt g, int m, int s) { app.onMtuChanged(g, m, s); }
                @Override public void onReadRemoteRssi(BluetoothGatt g, int r, int s) { app.onReadRemoteRssi(g, r, s); }
                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                    byte[] reply = answer(c.getValue().clone());
                    app.onCharacteristicWrite(g, c, s);
                    if (reply != null && !silent) main.post(() -> {
                        c.setValue(reply);
                        app.onCharacteristicChanged(g, c, reply);
                    });
                }
            });
            main.post(() -> shadowOf(gatt).notifyConnection(mac));
        });
        return this;
    }

    /** The reply to one Modbus RTU frame, or null where a device stays silent (bad CRC, other slave). */
    public byte[] answer(byte[] f) {
        int n = f.length;
        // Address 0 gets no reply and changes nothing; under Modbus, every slave carries out a
        // broadcast write to address 0 without replying.
        if (n < 4 || crc(f, n - 2) != ((f[n - 2] & 0xff) | (f[n - 1] & 0xff) << 8) || f[0] != 1) return null;
        int fn = f[1] & 0xff;
        if (fn != 1 && fn != 3 && fn != 5 && fn != 6 && fn != 16) return error(f, 1);
        if (n < 8) return error(f, 3);
        // A count v of 0 is accepted by functions 1, 3 and 16, unlike Modbus, which answers
        // exception 3 for a zero count.
        int a = u16(f, 2), v = u16(f, 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(f, 0, 2);
        if (fn == 3) {
            int[] h = hold();
            // Modbus caps this read at 125 registers, with exception 3 beyond that; no cap is
            // checked here, and write keeps only the low byte of 2 * v.
            out.write(2 * v);
            for (int r = a; r < a + v; r++) {
                int x = r >= 1 && r <= 50 ? h[r - 1] : r == 0x3005 ? serial >>> 16 : r == 0x3006 ? serial & 0xffff
                        : r == 0x3007 ? model.charAt(0) << 8 | model.charAt(1) : -1;
                if (x < 0) return error(f, 2);
                out.write(x >> 8);
                out.write(x);
            }
        } else if (fn == 1) {
            if (a < 1 || a - 1 + v > coils.length) return error(f, 2);
            byte[] bits = new byte[(v + 7) / 8];
            for (int i = 0; i < v; i++) if (coils[a - 1 + i]) bits[i / 8] |= 1 << (i % 8);
            out.write(bits.length);
            out.write(bits, 0, bits.length);
        } else if (fn == 16) {
            if (a < 1 || a - 1 + v > 50) return error(f, 2);
            if (n != 9 + 2 * v || (f[6] & 0xff) != 2 * v) return error(f, 3);
            for (int i = 0; i < v; i++) put(a - 1 + i, u16(f, 7 + 2 * i));
            out.write(f, 2, 4);
        } else if (fn == 6) {
            if (a < 1 || a > 50) return error(f, 2);
            put(a - 1, v);
            out.write(f, 2, 4);
        } else {
            if (a < 1 || a > coils.length) return error(f, 2);
            if (v != 0xff00 && v != 0) return error(f, 3);
            coils[a - 1] = v != 0;
            if (a - 1 == 2 && v != 0 && clockWritten) setClock();
            // A drip with a time in hold 49 stops by itself.
            if (a - 1 == 1) timer.removeCallbacks(stopDrip);
            if (a - 1 == 1 && v != 0 && hold[49] > 0) timer.postDelayed(stopDrip, hold[49]);
            out.write(f, 2, 4);
        }
        return withCrc(out);
    }

    private void put(int i, int v) {
        if (i >= 14 && i <= 16) {
            newClock[i - 14] = v;
            clockWritten = true;
        } else hold[i] = v;
    }

    private void setClock() {
        Calendar c = Calendar.getInstance();
        c.set(2000 + (newClock[0] >> 8), (newClock[0] & 0xff) - 1, newClock[1] >> 8, newClock[1] & 0xff,
                newClock[2] >> 8, newClock[2] & 0xff);
        clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
        clockWritten = false;
    }

    private static byte[] error(byte[] f, int code) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(f[0]);
        out.write(f[1] | 0x80);
        out.write(code);
        return withCrc(out);
    }

    private static byte[] withCrc(ByteArrayOutputStream out) {
        byte[] b = out.toByteArray();
        int c = crc(b, b.length);
        out.write(c);
        out.write(c >> 8);
        return out.toByteArray();
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    /** CRC-16/Modbus of the first n bytes (sent low byte first). */
    public static int crc(byte[] b, int n) {
        int c = 0xffff;
        for (int i = 0; i < n; i++) {
            c ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xa001 : c >>> 1;
        }
        return c;
    }
}
