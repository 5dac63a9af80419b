/*
 * Stand-in for a light (the BLE devices the app controls), over Robolectric's Bluetooth shadows
 * (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt, ShadowBluetoothLeScanner).
 *
 * Create lights through LightBench (which also resets the BLE library between tests):
 *
 *   LightBench.setUp(app);                                   // Bluetooth on, no lights, fresh library
 *   StandInLight light = LightBench.addLight("lbf30b", "C0:00:00:00:00:01", 0x0102);
 *
 * A light
 * - advertises under its name and MAC: scanRecord = 05 FF 56 4C <version low> <version high>,
 *   <name>, <service UUID>; so scanRecord[5] * 256 + scanRecord[4] is the version. Scans started
 *   later see it at once (ShadowBluetoothLeScanner.addScanResult); advertise() reports it to the
 *   scans running now; stopAdvertising() ends both. rssi(int) sets the signal (default -45).
 * - offers SjtyBleDevice's service for its name ("Cs_Ble_Mesh": 19200d0c-.../19210d0c-... write
 *   and notify in one characteristic; every other name: 0000ae00 with write 0000ae01 and notify
 *   0000ae02), or the UUIDs given to LightBench.addLight(name, mac, version, service, write, notify).
 *   addCharacteristic(uuid, properties, value) adds one more to that service (e.g. a readable info
 *   characteristic).
 * - accepts connections (connectGatt): connects, offers its service, answers MTU requests (up to
 *   maxMtu(int), default 512) and notification set-up. ignoreConnections() never answers (the
 *   app's connect timeout runs), failConnections(status) answers STATE_DISCONNECTED with that
 *   status after a second, acceptConnections() goes back to normal. connectCount() counts
 *   connectGatt calls; gatt() is the latest gatt, isConnected() / isNotifying() / mtu() its state.
 * - records every frame written to it: frames() / hexFrames() (its write characteristic, in
 *   order), writes(uuid) (any characteristic), clearFrames().
 * - answers: notify(bytes) / notifyHex(hex) sends on its notify characteristic;
 *   answer(requestHexPrefix, replyHex) replies to each frame starting with the prefix;
 *   onFrame(listener) sees every written frame (on the writer's thread) and may notify.
 *   sjtyHandshake(secret) runs BaseDevice's handshake: once notifications are enabled it sends the
 *   wake frame BBB6 + 8 bytes, checks the AAAA + SHA-256 + FF answer against the 32-byte secret and
 *   replies CCBB + the 16 folded digest bytes (zeros when the answer is wrong).
 * - dropLink() ends a connection from the light's side (status 0, then ACL_DISCONNECTED).
 *
 * Like the system, it delivers every GATT callback later on the main looper (idle it:
 * ShadowLooper.idleMainLooper()), drops callbacks of a gatt closed meanwhile, and broadcasts
 * ACTION_ACL_CONNECTED / ACTION_ACL_DISCONNECTED after a link comes up or goes down.
 */
package com.vellenia.standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInLight {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    /** Sees a frame written to one of the light's characteristics. */
    public interface FrameListener {
        void onFrame(StandInLight light, UUID characteristic, byte[] frame);
    }

    private enum ConnectMode { ACCEPT, IGNORE, FAIL }

    private final String name;
    private final String mac;
    private final int version;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic writeChar;
    private final BluetoothGattCharacteristic notifyChar;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UUID> writeUuids = new CopyOnWriteArrayList<>();
    private final List<byte[]> writeFrames = new CopyOnWriteArrayList<>();
    private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();

    private int rssi = -45;
    private int maxMtu = 512;
    private ConnectMode connectMode = ConnectMode.ACCEPT;
    private int failStatus;
    private int connectCount;
    private volatile BluetoothGatt gatt;
    private volatile GattRelay relay;
    private volatile boolean connected;
    private volatile boolean notifying;
    private volatile int mtu = 23;
    private ScanResult scanResult;
    private boolean advertising;
    private byte[] handshakeSecret;
    private byte[] wake;
    private volatile boolean handshakePassed;

    StandInLight(String name, String mac, int version, UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        this.name = name;
        this.mac = mac;
        this.version = version;
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int writeProps = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (writeUuid.equals(notifyUuid)) {
            writeChar = new BluetoothGattCharacteristic(writeUuid,
                    writeProps | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            notifyChar = writeChar;
            service.addCharacteristic(writeChar);
        } else {
            writeChar = new BluetoothGattCharacteristic(writeUuid, writeProps, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notifyChar = new BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(writeChar);
            service.addCharacteristic(notifyChar);
        }
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** SjtyBleDevice's service, write and notify UUIDs for a light name. */
    static UUID[] sjtyUuids(String name) {
        if ("Cs_Ble_Mesh".equals(name)) {
            UUID service = UUID.fromString("19200D0C-0B0A-0908-0706-050403020100");
            UUID write = UUID.fromString("19210D0C-0B0A-0908-0706-050403020100");
            return new UUID[]{service, write, write};
        }
        return new UUID[]{UUID.fromString("0000ae00" + BASE_UUID_TAIL), UUID.fromString("0000ae01" + BASE_UUID_TAIL),
                UUID.fromString("0000ae02" + BASE_UUID_TAIL)};
    }

    public String name() {
        return name;
    }

    public String mac() {
        return mac;
    }

    public int version() {
        return version;
    }

    public BluetoothDevice device() {
        return device;
    }

    public BluetoothGattService service() {
        return service;
    }

    public BluetoothGattCharacteristic writeCharacteristic() {
        return writeChar;
    }

    public BluetoothGattCharacteristic notifyCharacteristic() {
        return notifyChar;
    }

    /** The gatt of the latest connectGatt to this light, or null. */
    public BluetoothGatt gatt() {
        return gatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Whether a client enabled notifications (wrote the CCCD). */
    public boolean isNotifying() {
        return notifying;
    }

    /** The MTU agreed last. */
    public int mtu() {
        return mtu;
    }

    public int connectCount() {
        return connectCount;
    }

    public boolean handshakePassed() {
        return handshakePassed;
    }

    public StandInLight rssi(int rssi) {
        this.rssi = rssi;
        if (scanResult != null) {
            boolean was = advertising;
            stopAdvertising();
            scanResult = null;
            if (was) {
                startAdvertising();
            }
        }
        return this;
    }

    public StandInLight maxMtu(int maxMtu) {
        this.maxMtu = maxMtu;
        return this;
    }

    public StandInLight acceptConnections() {
        connectMode = ConnectMode.ACCEPT;
        return this;
    }

    public StandInLight ignoreConnections() {
        connectMode = ConnectMode.IGNORE;
        return this;
    }

    public StandInLight failConnections(int status) {
        connectMode = ConnectMode.FAIL;
        failStatus = status;
        return this;
    }

    public BluetoothGattCharacteristic addCharacteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    // ---- advertising

    /** The advertisement as a scan would report it. */
    public ScanResult scanResult() {
        if (scanResult == null) {
            scanResult = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                    SystemClock.elapsedRealtimeNanos());
        }
        return scanResult;
    }

    byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{5, (byte) 0xFF, 0x56, 0x4C, (byte) version, (byte) (version >> 8)}, 0, 6);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        String uuid = service.getUuid().toString().toLowerCase(Locale.ROOT);
        if (uuid.startsWith("0000") && uuid.endsWith(BASE_UUID_TAIL)) {
            int short16 = Integer.parseInt(uuid.substring(4, 8), 16);
            out.write(new byte[]{3, 0x03, (byte) short16, (byte) (short16 >> 8)}, 0, 4);
        } else {
            out.write(17);
            out.write(0x07);
            long lsb = service.getUuid().getLeastSignificantBits();
            long msb = service.getUuid().getMostSignificantBits();
            for (int i = 0; i < 8; i++) {
                out.write((int) (lsb >> (8 * i)));
            }
            for (int i = 0; i < 8; i++) {
                out.write((int) (msb >> (8 * i)));
            }
        }
        return out.toByteArray();
    }

    /** Scans started from now on see the light (LightBench.addLight calls it). */
    public void startAdvertising() {
        if (advertising) {
            return;
        }
        ShadowBluetoothLeScanner scanner = LightBench.shadowScanner();
        if (scanner != null) {
            scanner.addScanResult(scanResult());
            advertising = true;
        }
    }

    public void stopAdvertising() {
        ShadowBluetoothLeScanner scanner = LightBench.shadowScanner();
        if (scanner != null && scanResult != null) {
            LightBench.storedScanResults(scanner).remove(scanResult);
        }
        advertising = false;
    }

    /** Reports the light to every scan running now whose filters it matches. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothLeScanner scanner = LightBench.shadowScanner();
        if (!adapter.isEnabled() || scanner == null) {
            return;
        }
        ScanResult result = scanResult();
        // One report per callback, even when the shadow holds a scan twice for it.
        Set<ScanCallback> reached = new HashSet<>();
        for (ShadowBluetoothLeScanner.ScanParams params : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = params.scanCallback();
            if (callback == null || reached.contains(callback)) {
                continue;
            }
            boolean match = params.scanFilters().isEmpty();
            for (ScanFilter filter : params.scanFilters()) {
                match |= filter.matches(result);
            }
            if (match) {
                reached.add(callback);
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, result.getScanRecord().getBytes());
        }
    }

    // ---- frames

    /** Frames written to the write characteristic, in order. */
    public List<byte[]> frames() {
        return writes(writeChar.getUuid());
    }

    public List<String> hexFrames() {
        List<String> hex = new ArrayList<>();
        for (byte[] frame : frames()) {
            hex.add(toHex(frame));
        }
        return hex;
    }

    /** Frames written to the given characteristic, in order. */
    public List<byte[]> writes(UUID characteristic) {
        List<byte[]> result = new ArrayList<>();
        synchronized (writeFrames) {
            for (int i = 0; i < writeFrames.size(); i++) {
                if (writeUuids.get(i).equals(characteristic)) {
                    result.add(writeFrames.get(i));
                }
            }
        }
        return result;
    }

    public void clearFrames() {
        synchronized (writeFrames) {
            writeUuids.clear();
            writeFrames.clear();
        }
    }

    public StandInLight onFrame(FrameListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Replies replyHex to every frame on the write characteristic starting with requestHexPrefix. */
    public StandInLight answer(String requestHexPrefix, String replyHex) {
        String prefix = requestHexPrefix.toUpperCase(Locale.ROOT);
        return onFrame((light, characteristic, frame) -> {
            if (characteristic.equals(writeChar.getUuid()) && toHex(frame).startsWith(prefix)) {
                notifyHex(replyHex);
            }
        });
    }

    /** Sends a notification on the notify characteristic of the current connection. */
    public void notify(byte[] value) {
        notify(notifyChar, value);
    }

    public void notifyHex(String hex) {
        notify(fromHex(hex));
    }

    public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        GattRelay r = relay;
        BluetoothGatt g = gatt;
        if (r == null || g == null || !connected) {
            return;
        }
        byte[] copy = value.clone();
        r.post(g, () -> {
            characteristic.setValue(copy);
            r.target.onCharacteristicChanged(g, characteristic, copy);
        });
    }

    /** Runs BaseDevice's wake/check handshake with this 32-byte secret. */
    public StandInLight sjtyHandshake(byte[] secret) {
        handshakeSecret = secret.clone();
        return this;
    }

    /** Ends the current connection from the light's side. */
    public void dropLink() {
        BluetoothGatt g = gatt;
        if (g != null && connected) {
            shadowOf(g).notifyDisconnection(mac);
        }
    }

    // ---- connection

    private void onNewGatt(BluetoothGatt newGatt) {
        connectCount++;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        GattRelay newRelay = new GattRelay(shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(newRelay);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyChar);
        gatt = newGatt;
        relay = newRelay;
        main.post(() -> answerConnection(newGatt, newRelay, true));
    }

    /** Accepts at once; a failure comes after a second, as a real failed attempt takes time. */
    private void answerConnection(BluetoothGatt newGatt, GattRelay newRelay, boolean first) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        if (shadowGatt.isClosed() || newGatt != gatt) {
            return;
        }
        if (connectMode == ConnectMode.ACCEPT) {
            shadowGatt.notifyConnection(mac);
        } else if (connectMode == ConnectMode.FAIL) {
            if (first) {
                main.postDelayed(() -> answerConnection(newGatt, newRelay, false), 1000);
            } else {
                newRelay.onConnectionStateChange(newGatt, failStatus, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
    }

    private void linkChanged(BluetoothGatt g, boolean up) {
        if (g != gatt) {
            return;
        }
        boolean was = connected;
        connected = up;
        if (!up) {
            notifying = false;
        }
        if (up != was) {
            String action = up ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED;
            main.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
        }
    }

    private void received(UUID characteristic, byte[] frame) {
        synchronized (writeFrames) {
            writeUuids.add(characteristic);
            writeFrames.add(frame);
        }
        if (handshakeSecret != null && frame.length == 35 && (frame[0] & 0xFF) == 0xAA && (frame[1] & 0xFF) == 0xAA) {
            checkHandshake(frame);
        }
        for (FrameListener listener : listeners) {
            listener.onFrame(this, characteristic, frame);
        }
    }

    private void notificationsEnabled() {
        notifying = true;
        if (handshakeSecret != null) {
            wake = new byte[]{(byte) 0xBB, (byte) 0xB6, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
            notify(wake);
        }
    }

    private void checkHandshake(byte[] frame) {
        byte[] reply = new byte[18];
        reply[0] = (byte) 0xCC;
        reply[1] = (byte) 0xBB;
        if (wake != null) {
            byte[] input = new byte[48];
            for (int i = 0; i < 8; i++) {
                input[i] = wake[i + 2];
                input[i + 8] = (byte) ~wake[i + 2];
            }
            System.arraycopy(handshakeSecret, 0, input, 16, 32);
            byte[] digest;
            try {
                digest = MessageDigest.getInstance("SHA-256").digest(input);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (Arrays.equals(digest, Arrays.copyOfRange(frame, 2, 34))) {
                for (int i = 0; i < 16; i++) {
                    reply[i + 2] = (byte) (digest[i] ^ digest[i + 16]);
                }
                handshakePassed = true;
            }
        }
        notify(reply);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Sits between the shadow gatt and the app's callback: records what the light receives and
     * delivers each callback later on the main looper, unless the gatt has been closed.
     */
    private final class GattRelay extends BluetoothGattCallback {
        final BluetoothGattCallback target;

        GattRelay(BluetoothGattCallback target) {
            this.target = target;
        }

        void post(BluetoothGatt g, Runnable runnable) {
            main.post(() -> {
                if (!shadowOf(g).isClosed()) {
                    runnable.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            linkChanged(g, newState == BluetoothProfile.STATE_CONNECTED);
            post(g, () -> target.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, () -> target.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            post(g, () -> target.onCharacteristicWrite(g, characteristic, status));
            received(characteristic.getUuid(), value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            post(g, () -> target.onCharacteristicRead(g, characteristic, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            boolean enable = CCCD.equals(descriptor.getUuid()) && descriptor.getValue() != null
                    && descriptor.getValue().length > 0 && descriptor.getValue()[0] != 0;
            post(g, () -> target.onDescriptorWrite(g, descriptor, status));
            if (enable) {
                notificationsEnabled();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            int agreed = Math.min(requested, maxMtu);
            mtu = agreed;
            post(g, () -> target.onMtuChanged(g, agreed, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            post(g, () -> target.onReadRemoteRssi(g, value, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(g, () -> target.onDescriptorRead(g, descriptor, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            post(g, () -> target.onReliableWriteCompleted(g, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            post(g, () -> target.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            post(g, () -> target.onPhyRead(g, txPhy, rxPhy, status));
        }
    }
}
