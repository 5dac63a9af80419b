/*
 * Wraps one connected BLE peripheral: it owns its BluetoothGatt, listens on the shared BleManager2
 * callback filtered by MAC, and runs setup as MTU request, then notification descriptor write,
 * then the NotificationFilsh callback. Outgoing commands are hex strings turned into bytes and
 * written to the write characteristic one at a time, gated by isOk. Incoming notifications first
 * pass the handshake check (awaken and check frames), then go to the real-time listener, the
 * current command's analyzer and the subclass parser, after which static observers get deviceInfo.
 * A check scheduled in the constructor disconnects the device and records a timestamp in a static
 * per-MAC blacklist unless a matching check frame arrived first. Subclasses supply the UUIDs, the
 * device-info object and the parsing.
 */
package com.vellenia.blelibrary.base.impl;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vellenia.blelibrary.base.interfaces.AnalyticDataInterface;
import com.vellenia.blelibrary.base.interfaces.IDeviceInfoUpdated;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.DeviceConnectedBus2;
import com.vellenia.blelibrary.core.callbak.BleCallback;
import com.vellenia.blelibrary.core.callbak.BleCallbackHelper;
import com.vellenia.blelibrary.utils.LogUtils;
import com.vellenia.blelibrary.utils.StringHexUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * T is the device-info type built by initDeviceInfo and handed to every IDeviceInfoUpdated
 * observer.
 */
public abstract class BaseDevice<T> {

    private static final String TAG = "BaseDevice";
    // 握手密钥（32字节），需替换为实际值
    byte[] Secret = new byte[32];
    /**
     * BLE 设备
     **/
    public BluetoothDevice mBluetoothDevice;

    /**
     * When true, notifications starting with awakenTop or checkTop are consumed as handshake
     * frames, and the scheduled check may disconnect the device; when false both are skipped.
     */
    protected boolean isSjtyDevice = true;

    /**
     * Becomes true only when checkKey matches all 16 bytes; once true, checkSjtyDevice does
     * nothing.
     */
    private boolean sjtyDevicePass = false;

    /**
     * Serves both as the MTU to request and as the write limit: writeData rejects payloads longer
     * than requestMtu - 3, so the default 40 allows 37 bytes. onMtuChanged lowers it to a smaller
     * granted MTU.
     */
    protected int requestMtu = 40;
    /**
     * Matched case-sensitively with startsWith against the hex string of each notification.
     */
    protected String awakenTop = "BBB6";//唤醒头
    protected String checkTop = "CCBB";//校验头

    /**
     * When true, writeData switches the characteristic to WRITE_TYPE_NO_RESPONSE; false leaves
     * whatever write type the characteristic already has.
     */
    protected boolean writeTypeNoResponse = false;

    /**
     * Stored by setMtuNotification and applied only once the MTU callback arrives.
     */
    private boolean enabledNotification = false;
    /**
     * Starts false even though the object is built from a gatt; only the connected and
     * disconnected callbacks for mMac change it.
     */
    private boolean bleConnectionStatus = false;

    /**
     * Read once in the constructor to schedule the handshake check, so changing it after
     * construction does not move that check.
     */
    protected int check_timeOut = 15000;


    /**
     * Registered with the shared BleManager2, so it receives callbacks for every device; each
     * override compares the address with mMac before acting.
     */
    private final BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void notifyValueCallBack(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(characteristic, gatt, value);
            // Only notifications from this device's notify characteristic reach the private
            // analysisData.
            if (gatt.getDevice().getAddress().equals(mMac) && characteristic.getUuid().toString().equalsIgnoreCase(getNotifyUUID())) {
                analysisData(characteristic.getUuid().toString(), gatt, value);
            }
        }

        @Override
        public void disconnectedCallback(String mac, int status) {
            super.disconnectedCallback(mac, status);
            if (mac.equals(mMac)) {
                // The flag is cleared before the subclass hook runs, so disConnected(mac) already
                // sees the device as disconnected.
                bleConnectionStatus = false;
                disConnected(mac);
            }
        }

        @Override
        public void connectedCallback(BluetoothGatt gatt) {
            super.connectedCallback(gatt);
            if (gatt.getDevice().getAddress().equals(mMac)) {
                bleConnectionStatus = true;
            }
        }


        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Cancels the MTU timeout and moves on to enabling notifications whatever the status.
            // On success it keeps the smaller of requested and granted MTU: request 40, granted 23
            // gives 23; granted 247 leaves 40.
            Log.d(TAG, "onMtuChanged mtu设置回调 : " + gatt.getDevice().getAddress() + " 新的mtu: " + mtu + " status: " + status+String.valueOf(this));
            super.onMtuChanged(gatt, mtu, status);
            if (gatt.getDevice().getAddress().equals(mMac)) {
                mHandler.removeMessages(WATH_SET_MTU);
                Log.d(TAG, "onMtuChanged: " + gatt.getDevice().getAddress() + " mtu: " + mtu + " status: " + status+String.valueOf(this));
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mtu <= requestMtu) {
                        requestMtu = mtu;
                    }
                } else {
                    Log.e(TAG, "onMtuChanged: mtu 设置失败");
                    Log.e(TAG, "onMtuChanged: mtu 设置失败");
                    Log.e(TAG, "onMtuChanged: mtu 设置失败");
                }
                // Posted on handler, which only resets isOk when it fires; onDescriptorWrite
                // removes it.
                handler.sendEmptyMessageDelayed(WATH_SET_NOTIFICATION_TIMEOUT,
                        BleManager2.Constants.setNotifyTimeout);//超时判定
                setCharacteristicNotification(getNotifyUUID(), enabledNotification);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite: " + gatt.getDevice().getAddress() + " descriptor.getUuid(): " + descriptor.getUuid() + " status: " + status+String.valueOf(this));
            if (gatt.getDevice().getAddress().equals(mMac)) {
                // Only descriptors whose write setCharacteristicNotification got accepted count;
                // the listener is informed on the main thread even when the status is a failure.
                for (UUID uuid : nofityDescriptorsUuids) {
                    if (descriptor.getUuid().equals(uuid)) {
                        handler.removeMessages(WATH_SET_NOTIFICATION_TIMEOUT);//通知设置回调
                        Log.d(TAG, "onDescriptorWrite 通知设置 : " + gatt.getDevice().getAddress() + " descriptor.getUuid(): " + descriptor.getUuid() + " status: " + status+String.valueOf(this));
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            Log.e(TAG, "onDescriptorWrite: 通知 设置失败 "+String.valueOf(this));
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (notificationFilsh != null) {
                                    notificationFilsh.notificationFilsh(getNotifyUUID());
                                }
                            }
                        });
                        break;
                    }
                }
            }
        }
    };


    /**
     * CCC descriptor UUIDs whose writeDescriptor call returned true; onDescriptorWrite ignores
     * descriptors not listed here.
     */
    private List<UUID> nofityDescriptorsUuids = new ArrayList<>();


    /**
     * Sent on handler, not mHandler, so dispatching it re-opens the write gate.
     */
    private static final int WATH_SET_NOTIFICATION_TIMEOUT = 987;
    /**
     * Armed on mHandler by setMtuNotification and cancelled by onMtuChanged; if it fires, the
     * device is torn down.
     */
    private static final int WATH_SET_MTU = 986;


    private static final int WHAT_RECEIVE_COMPLETE = 0x10;
    /**
     * 设备返回数据完成 延迟
     */
    private static final int COMPLETE_DELAY = 0;
    /**
     * 返回数据接口
     **/
    private AnalyticDataInterface.ReturnDataInterface mReturnDataInterface;
    /**
     * 分析接口
     **/
    private AnalyticDataInterface mAnalyticDataInterface;
    /**
     * 数据传输接口
     **/
    private AnalyticDataInterface.RealTimeDataInterface mRealTimeDataInterface;
    /**
     * 数据接收完成
     **/
    private Handler mHandler;

    /**
     * ble 回调通知接口
     **/
    private NotificationFilsh notificationFilsh;

    /**
     * 连续发送消息失败次数
     **/
    private int continuousFail = 0;
    /**
     * Scheduled once, in the constructor, check_timeOut ms after creation.
     */
    private static final int WATH_CHECK_SJTY_DEVICE = 0x7E;

    /**
     * Static, so observers get updates from every BaseDevice instance; as a HashSet, adding the
     * same observer twice keeps one entry.
     */
    private static Set<IDeviceInfoUpdated> mIDeviceInfoUpdatedSet = new HashSet<>();

    public BleManager2 bleManager;

    public Application mContext;


    /**
     * Taken from the gatt at construction; setBluetoothGatt does not change it, and every callback
     * filter compares against it.
     */
    public String mMac;


    private BluetoothGatt bluetoothGatt;
    /***定时任务--用于定时发送请求**/
    private Timer timer;
    /**
     * 发送状态
     */
    private boolean isOk = true;
    /**
     * Static map from MAC to the times of failed handshakes; checkSjtyDevice appends and
     * inBlacklist reads.
     */
    private static Map<String, List<Long>> blacklistMap = new HashMap<>();
    /**
     * Hex string that sendKeepConnCmd writes.
     */
    protected String keepConnCmd = "DAFA6490DAAf";//保持连接 数据命令
    /**
     * Holds the SHA-256 digest computed during the last sendKey, stored as a side effect of
     * byte2Hex; it stays null until an awaken frame has been answered, and then checkKey fails.
     */
    private byte[] keyBytes = null;


    private Handler handler;

    /**
     * Created in the constructor; passed to observers after each successful parse.
     */
    protected T deviceInfo;

    /**
     * Must run before anything posts or sends messages; the constructor calls it after
     * initDeviceInfo, so a subclass's initDeviceInfo cannot use either handler.
     */
    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Clears both command listeners, so later notifications are no longer routed
                    // to that command's analyzer.
                    case WHAT_RECEIVE_COMPLETE:
                        if (mReturnDataInterface != null) {
                            mReturnDataInterface.receiveComplete();
                            mReturnDataInterface = null;
                        }
                        if (mAnalyticDataInterface != null) {
                            mAnalyticDataInterface = null;
                        }
                        break;
                    // checkSjtyDevice has no effect if the handshake already passed; reaching here
                    // without a check frame counts as a failure.
                    case WATH_CHECK_SJTY_DEVICE:
                        if (isSjtyDevice) {
                            Log.e(TAG, "handleMessage 检查sjtyDevice 通信握手");
                            checkSjtyDevice();
                        }
                        break;
                    // No MTU reply within mtuTimeout: the device leaves the connected bus, its
                    // gatt is closed and every callback gets error 9; exceptions are swallowed so
                    // the main-thread handler keeps running.
                    case WATH_SET_MTU:
                        Log.e(TAG, "handleMessage: 设置MTU超时 开始断开设备：" + mMac);
                        DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
                        try {
                            bleManager.closeGatt(getBluetoothGatt());
                            for (BleCallback bleCallback : bleManager.mCallbackList) {
                                bleCallback.bleGattError(mMac, 9, getBluetoothGatt());
                            }
                        } catch (Exception e) {
                        }

                        break;
                    case WATH_SET_NOTIFICATION_TIMEOUT:
                        Log.e(TAG, "setCharacteristicNotification 超时:  "+String.valueOf(this));
                        break;
                }
            }
        };

        // Nothing overrides handleMessage on this handler, so every message it dispatches does one
        // thing: set isOk back to true. The notification timeout and the delayed what=0 message
        // therefore each re-enable writeData.
        handler = new Handler(Looper.getMainLooper()) {
            // super runs first so any callback or handleMessage still runs before the gate
            // re-opens.
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                isOk = true;
            }
        };
    }

    /**
     * Order matters: mMac and the gatt are set first, then initDeviceInfo, a subclass hook that
     * runs before the subclass's own field initializers, then the handlers, callback registration
     * and the handshake timer.
     */
    public BaseDevice(Application context, BluetoothGatt bluetoothgatt) {
        mContext = context;
        this.mMac = bluetoothgatt.getDevice().getAddress();

        bleManager = BleManager2.getInstance(context);

        this.bluetoothGatt = bluetoothgatt;
        this.mBluetoothDevice = bluetoothGatt.getDevice();
        deviceInfo = initDeviceInfo();
        initHandler();
        bleManager.registerCallback(bleCallbackHelper);
        // With the default 15000, a device that has not completed the handshake 15 s after
        // construction is disconnected and its MAC gets a timestamp in the blacklist.
        mHandler.sendEmptyMessageDelayed(WATH_CHECK_SJTY_DEVICE, check_timeOut);
    }


    /**
     * Takes effect on the next writeData; setting false does not restore the characteristic's
     * earlier write type.
     */
    protected void setWriteTypeNoResponse(boolean writeTypeNoResponse) {
        this.writeTypeNoResponse = writeTypeNoResponse;
    }

    public int getRequestMtu() {
        return requestMtu;
    }

    /**
     * Static: one registration covers every device instance.
     */
    public static void addObserver(IDeviceInfoUpdated observer) {
        mIDeviceInfoUpdatedSet.add(observer);
    }

    public static void removeObserver(IDeviceInfoUpdated observer) {
        mIDeviceInfoUpdatedSet.remove(observer);
    }

    public static void removeAllObserver() {
        mIDeviceInfoUpdatedSet.clear();
    }

    /**
     * True only with at least two recorded failures and the second-to-last under ten minutes old.
     * Failures at 0 and 3 min, asked at 8 min: 8 - 0 < 10 gives true; asked at 12 min gives false;
     * after a third failure at 11 min, asked at 13 min, the second-to-last is 3 min, so 13 - 3 =
     * 10 gives false, and only under ten minutes gives true.
     */
    public static boolean inBlacklist(String mMac) {
        List<Long> longList = blacklistMap.get(mMac);
        if (longList == null) {
            return false;
        } else if (longList.size() >= 2) {
            long time = longList.get(longList.size() - 2);//倒数第二个
            if (System.currentTimeMillis() - time < 10 * 60 * 1000L) {//十分钟以内检测两次而且不通过则拉入黑名单
                return true;
            }
        }

        return false;
    }

    /**
     * On a failed handshake, records the time, drops the device from the bus, disconnects the gatt
     * and calls every callback's disconnectedCallback directly with status -998.
     */
    protected void checkSjtyDevice() {
        if (!sjtyDevicePass) {
            List<Long> longList = blacklistMap.get(mMac);
            if (longList == null) {
                longList = new ArrayList<>();
                blacklistMap.put(mMac, longList);
            }
            longList.add(System.currentTimeMillis());

            DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
            try {
                bleManager.disconnectGatt(getBluetoothGatt());
                for (BleCallback bleCallback : bleManager.mCallbackList) {
                    bleCallback.disconnectedCallback(mMac, -998);
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isBleConnectionStatus() {
        return bleConnectionStatus;
    }

    /**
     * Starts the setup chain: stores the listener and flag, caps requestMtu (600 becomes 512),
     * requests the MTU and arms the timeout. With no gatt the timeout is still armed, so it later
     * runs the WATH_SET_MTU teardown.
     */
    public void setMtuNotification(boolean enabledNotification, NotificationFilsh notificationFilsh) {
        this.notificationFilsh = notificationFilsh;
        this.enabledNotification = enabledNotification;
        if (bluetoothGatt != null) {
            if (requestMtu > 512) {
                Log.e(TAG, "setMtuNotification: requestMtu(" + requestMtu + ") > 512;暂不支持此情况，自动设置为512");
                Log.e(TAG, "setMtuNotification: requestMtu(" + requestMtu + ") > 512;暂不支持此情况，自动设置为512");
                Log.e(TAG, "setMtuNotification: requestMtu(" + requestMtu + ") > 512;暂不支持此情况，自动设置为512");
                requestMtu = 512;

            }
            bluetoothGatt.requestMtu(requestMtu);
        }
        mHandler.sendEmptyMessageDelayed(WATH_SET_MTU, BleManager2.Constants.mtuTimeout);
    }

    /**
     * Skips the MTU request and the descriptor write: it sets the write limit directly and calls
     * the listener at once on the caller's thread, so notificationFilsh must not be null.
     */
    public void setjlMtuNotify(int requestMtu, NotificationFilsh notificationFilsh) {
        this.requestMtu = requestMtu;
        this.notificationFilsh = notificationFilsh;
        this.notificationFilsh.notificationFilsh(getNotifyUUID());
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * Passing null leaves mBluetoothDevice unchanged; mMac is never updated here.
     */
    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
        if (bluetoothGatt != null) {
            mBluetoothDevice = bluetoothGatt.getDevice();
        }
    }

    /**
     * Called from onMtuChanged, so it runs on the GATT callback thread and uses notifications, not
     * indications.
     */
    private void setCharacteristicNotification(String uuid, boolean enable) {
        setCharacteristicNotification(uuid, enable, false);
    }

    /**
     * 开启ble服务通知
     *
     * @param uuid   - 通知UUID
     * @param enable -true开启 false关闭
     */
    private void setCharacteristicNotification(String uuid, boolean enable, boolean flag) {
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
                if (characteristic == null) {
                    return;
                }
                // Local enable makes Android deliver the values; the descriptor write below tells
                // the peripheral to send them.
                bluetoothGatt.setCharacteristicNotification(characteristic, enable);
                int properties = characteristic.getProperties();
                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

                BluetoothGattDescriptor descriptor;
                UUID descriptorUUID;
                // Only the client configuration descriptor (0x2902) is written; other descriptors of
                // the characteristic are left alone. Each accepted write later arrives in
                // onDescriptorWrite.
                for (int i = 0; i < descriptors.size(); i++) {
                    descriptor = descriptors.get(i);
                    descriptorUUID = descriptor.getUuid();
                    if (descriptorUUID == null || !descriptorUUID.toString().equalsIgnoreCase("00002902-0000-1000-8000-00805f9b34fb")) {
                        continue;
                    }
                    if (enable) {
                        int perm = descriptor.getPermissions();
                        if (!flag) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    boolean success = bluetoothGatt.writeDescriptor(descriptor);
                    LogUtils.debug("BaeDevice", "writeDescriptor success=" + success);
                    if (success) {
                        nofityDescriptorsUuids.add(descriptorUUID);
                    } else {
                        // One retry after a 500 ms sleep that blocks the calling thread.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        success = bluetoothGatt.writeDescriptor(descriptor);
                        LogUtils.debug("BaeDevice", "writeDescriptor 第二次success=" + success);
                        if (success) {
                            nofityDescriptorsUuids.add(descriptorUUID);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (BleCallback bleCallback : bleManager.mCallbackList) {
                                        bleCallback.bleGattError(mMac, 6, getBluetoothGatt());
                                    }
                                }
                            });

                        }
                    }
                }
            } else {
                Log.e(TAG, "没有发现服务"+String.valueOf(this));
                DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
                try {
                    bleManager.closeGatt(getBluetoothGatt());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BleCallback bleCallback : bleManager.mCallbackList) {
                                bleCallback.bleGattError(mMac, 12, getBluetoothGatt());
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        } else {
            Log.e(TAG, "连接池中没有找到Gatt==bluetoothGatte==" + bluetoothGatt+String.valueOf(this));
            DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BleCallback bleCallback : bleManager.mCallbackList) {
                            bleCallback.bleGattError(mMac, 11, getBluetoothGatt());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }


    /**
     * Passes empty anonymous listeners, so the previous command's listeners are replaced and
     * replies reach only the subclass parser.
     */
    public <T> boolean sendCommand(String cmd) {
        return sendCommand(cmd, new AnalyticDataInterface.ReturnDataInterface<Object>() {
        }, new AnalyticDataInterface<Object>() {
        });
    }

    /**
     * 发送命令（字符串的hex）
     *
     * @param cmd                   -命令字符串，为HEX字符串
     * @param mReturnDataInterface  发送数据回调
     * @param mAnalyticDataInterface 返回数据分析器
     * @param <T>
     */
    protected <T> boolean sendCommand(String cmd, AnalyticDataInterface.ReturnDataInterface<T> mReturnDataInterface, AnalyticDataInterface<T> mAnalyticDataInterface) {
        // Defaults retry to true, giving up to four write attempts.
        return sendCommand(cmd, true, mReturnDataInterface, mAnalyticDataInterface);
    }

    /**
     * 发送命令（字符串的hex）
     *
     * @param cmd                   -命令字符串，为HEX字符串
     * @param retry                 是否失败重发
     * @param mReturnDataInterface  发送数据回调
     * @param mAnalyticDataInterface 返回数据分析
     * @param <T>
     */
    protected <T> boolean sendCommand(String cmd, boolean retry, AnalyticDataInterface.ReturnDataInterface<T> mReturnDataInterface, AnalyticDataInterface<T> mAnalyticDataInterface) {
        // The listeners are stored before the write, so even a rejected send replaces the previous
        // command's listeners.
        this.mReturnDataInterface = mReturnDataInterface;
        this.mAnalyticDataInterface = mAnalyticDataInterface;
        byte[] value = StringHexUtils.hexStr2Bytes(cmd);
        return writeData(value, retry);
    }

    /**
     * Returns true only when writeCharacteristic accepted the write. isOk lets one write through
     * at a time; after a failure it stays false until handler dispatches the delayed message 20 ms
     * later, and sends in that window return false at once.
     */
    private boolean writeData(byte[] value, boolean retry) {
        // 3 bytes of each packet go to the ATT header: with requestMtu 40, 38 bytes are rejected
        // and 37 pass.
        if (value.length > requestMtu - 3) {
            Log.e(TAG, "writeData: 发送数据过长，最大发送 " + (requestMtu - 3));
            return false;
        }
        if (!isOk) {
            Log.d(TAG, "sjty APP发送数据-- 上一条数据发送中" + StringHexUtils.Bytes2HexString(value) + " mac:" + mMac);
            return false;
        }
        if (notificationFilsh == null) {
            Log.e(TAG, "writeData: setMtuNotification()未调用，未设置mtu个通知回调，可能导致长数据发送失败以及无法接收数据");
        }
        isOk = false;
        boolean success = true;
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(getServiceUUID()));
            if (gattService != null) {
                BluetoothGattCharacteristic writeChar = gattService.getCharacteristic(UUID.fromString(getWriteUUID()));
                if (writeChar != null) {
                    writeChar.setValue(value);
                    if (writeTypeNoResponse) {
                        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    // With retry on and every try failing: attempt 1 fails, sleep 40 ms; attempt
                    // 2, sleep 60 ms; attempt 3, sleep 80 ms; attempt 4 ends the loop. That is
                    // four attempts and 180 ms blocked on the caller's thread.
                    int numberTries = 1;
                    while (true) {
                        // Checked on every pass because cleanBluetoothGatt can null the field
                        // during the sleeps.
                        if (bluetoothGatt == null) {
                            Log.d(TAG, "sjty APP发送数据--- bluetoothGatt 已经断开 mac:" + mMac);
                            DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
                            for (BleCallback bleCallback : bleManager.mCallbackList) {
                                bleCallback.bleGattError(mMac, 11, getBluetoothGatt());
                            }
                            isOk = true;
                            return false;
                        }
                        try {
                            success = bluetoothGatt.writeCharacteristic(writeChar);
                        } catch (Exception e) {
                            e.printStackTrace();
                            for (BleCallback bleCallback : bleManager.mCallbackList) {
                                bleCallback.bleGattError(mMac, 11, null);
                            }
                            isOk = true;
                            return false;
                        }
                        // numberTries is incremented before the sleep, so the sleeps are 40, 60
                        // and 80 ms, not 20, 40 and 60.
                        if (!success && retry && numberTries <= 3) {
                            Log.d(TAG, "sjty APP发送数据--- " + StringHexUtils.Bytes2HexString(value) + " 失败自动重发" + numberTries + " mac:" + mMac);
                            numberTries++;
                            try {
                                Thread.sleep(numberTries * 20);
                            } catch (Exception ex) {

                            }
                            continue;
                        }
                        Log.d(TAG, "sjty APP发送数据--- " + StringHexUtils.Bytes2HexString(value) + "---" + (success ? "success" : "false") + " mac:" + mMac);
                        break;
                    }
                    // Success cancels any pending reset and re-opens the gate at once.
                    if (!success) {//发送失败20毫秒后恢复发送状态
                        handler.sendEmptyMessageDelayed(0, 20);
                    } else {
                        handler.removeMessages(0);
                        isOk = true;
                    }
                    // Counts failed writeData calls, each after its own retries, and resets on any
                    // success. The 7th consecutive failure clears mHandler, removing pending MTU
                    // and handshake timers, closes the gatt and reports error 6.
                    if (success) {
                        continuousFail = 0;
                    } else {
                        continuousFail++;
                        if (continuousFail > 6) {
                            Log.e(TAG, "writeData: 连续" + continuousFail + "(6)次发送数据失败");
                            mHandler.removeCallbacksAndMessages(null);
                            DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
                            try {
                                bleManager.closeGatt(getBluetoothGatt());
                                for (BleCallback bleCallback : bleManager.mCallbackList) {
                                    bleCallback.bleGattError(mMac, 6, getBluetoothGatt());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // Error codes used by this class: 5 no write characteristic, 6 write failures,
                    // 9 MTU timeout, 11 no gatt, 12 no service.
                    Log.e(TAG, "服务中没有发现写的特性" + this + " mac:" + mMac);
                    DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
                    try {
                        bleManager.closeGatt(getBluetoothGatt());
                        for (BleCallback bleCallback : bleManager.mCallbackList) {
                            bleCallback.bleGattError(mMac, 5, getBluetoothGatt());
                        }
                    } catch (Exception e) {
                    }
                    isOk = true;
                    return false;
                }
            } else {
                Log.e(TAG, "没有发现服务" + this + " mac:" + mMac + " mac:" + mMac);
                DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
                try {
                    bleManager.closeGatt(getBluetoothGatt());
                    for (BleCallback bleCallback : bleManager.mCallbackList) {
                        bleCallback.bleGattError(mMac, 12, getBluetoothGatt());
                    }
                } catch (Exception ex) {
                }
                isOk = true;
                return false;
            }
        } else {
            Log.e(TAG, "连接池中没有找到Gatt==bluetoothGatte==" + bluetoothGatt + this + " mac:" + mMac);
            // Gate re-opened first so later calls reach this same check again instead of returning
            // as busy.
            isOk = true;
            DeviceConnectedBus2.getInstance(mContext).removeDevice(mMac);
            try {
                for (BleCallback bleCallback : bleManager.mCallbackList) {
                    bleCallback.bleGattError(mMac, 11, getBluetoothGatt());
                }
            } catch (Exception ex) {
            }

            return false;
        }
        return success;
    }


    /**
     * Called from the BaseDevice constructor, before the subclass's field initializers have run.
     */
    protected abstract T initDeviceInfo();

    /**
     * Runs on the Timer's background thread at each tick; the default does nothing.
     */
    protected void realTimeSynchronization() {

    }

    public boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the field is nulled to let startRealTime create
     * a new one.
     */
    public void stopRealTime() {
        if (timer != null) {
            timer.cancel();
            mRealTimeDataInterface = null;
            timer = null;
        }
    }


    /**
     * The listener is replaced on every call, but the period only applies when no timer is
     * running. The first tick is immediate, then one every delay ms; Timer.schedule throws
     * IllegalArgumentException for a delay of zero or less.
     */
    public void startRealTime(long delay, AnalyticDataInterface.RealTimeDataInterface mRealTimeDataInterface) {
        this.mRealTimeDataInterface = mRealTimeDataInterface;
        if (timer == null) {
            //定时发送数据
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    realTimeSynchronization();
                }
            }, 0, delay);
        }
    }


    /**
     * 解析设备数据
     *
     * @param uuid
     * @param value
     */
    public abstract boolean analysisData(String uuid, byte[] value, BluetoothGatt gatt);


    /**
     * Bitwise complement of bytes 2 to 9; callers guarantee at least 10 bytes, since the frame's
     * hex is at least 20 characters.
     */
    private byte[] getYihuo(byte[] keyCheck) {
        return new byte[]{
                (byte) ~(keyCheck[2]),
                (byte) ~(keyCheck[3]),
                (byte) ~(keyCheck[4]),
                (byte) ~(keyCheck[5]),
                (byte) ~(keyCheck[6]),
                (byte) ~(keyCheck[7]),
                (byte) ~(keyCheck[8]),
                (byte) ~(keyCheck[9]),
        };
    }

    /**
     * Returns 64 lowercase hex characters, or an empty string if SHA-256 is missing; it also sets
     * keyBytes through byte2Hex.
     */
    private String getSHA256StrJava(byte[] byte8s16) {
        MessageDigest messageDigest;
        String encodeStr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(byte8s16);
            encodeStr = byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * Besides formatting, keeps the raw bytes in keyBytes, which checkKey later uses. Each byte
     * becomes two digits: 0x0A gives "0a".
     */
    private String byte2Hex(byte[] bytes) {
        this.keyBytes = bytes;
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                //1得到一位的进行补0操作
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }


    /**
     * XORs the first half with the second half: a 32-byte digest gives 16 bytes, and key[0] = 0x12
     * with key[16] = 0x34 gives 0x26. With an odd length the last byte is ignored.
     */
    private byte[] getKeyCheck(byte[] key) {
        int length = key.length / 2;
        byte[] keyCheck = new byte[length];
        for (int i = 0; i < length; i++) {
            keyCheck[i] = (byte) (key[i] ^ key[i + length]);
        }
        return keyCheck;
    }

    /**
     * The timeout is cancelled first, so the result is decided here. Passing needs keyBytes from
     * an earlier sendKey, at least 18 bytes, and bytes 2 to 17 equal to keyCheck 0 to 15. Any
     * mismatch disconnects at once through checkSjtyDevice.
     */
    private void checkKey(byte[] readMsgBytes) {
        mHandler.removeMessages(WATH_CHECK_SJTY_DEVICE);
        if (keyBytes == null || readMsgBytes == null || readMsgBytes.length < 18) {
            sjtyDevicePass = false;
            //不通过
            checkSjtyDevice();
            return;
        }
        byte[] keyCheck = getKeyCheck(keyBytes);
        if (keyCheck.length < 16) {
            sjtyDevicePass = false;
            //不通过
            checkSjtyDevice();
            return;
        }
        for (int i = 2; i < 18; i++) {
            if (readMsgBytes[i] != keyCheck[i - 2]) {
                sjtyDevicePass = false;
                //不通过
                checkSjtyDevice();
                return;
            }
        }
        sjtyDevicePass = true;

    }

    /**
     * Hashes a 48-byte input: bytes 2 to 9 of the awaken frame, their complements, then Secret.
     * The command "AAAA" + 64 hex digits + "FF" is 35 bytes, so it passes only when requestMtu is
     * at least 38; with a granted MTU of 23 every attempt is rejected.
     */
    private void sendKey(byte[] readMsgBytes) {
        byte[] yihuo = getYihuo(readMsgBytes);
        byte[] bytes = new byte[48];
        for (int i = 0; i < 8; i++) {//SKEY
            bytes[i] = readMsgBytes[i + 2];
        }
        for (int i = 8; i < 16; i++) {//SKEY
            bytes[i] = yihuo[i - 8];
        }
        for (int i = 16; i < 48; i++) {//SKEY
            bytes[i] = Secret[i - 16];
        }
        String encodeStr = getSHA256StrJava(bytes);
        String cmd = "AAAA" + encodeStr + "FF";
        int numberTries = 0;

        // The null listeners replace any pending command's listeners. Up to four attempts with 40,
        // 80 and 120 ms sleeps between them, on the GATT callback thread.
        while (!sendCommand(cmd, null, null)) {
            numberTries++;
            if (numberTries > 3) {
                Log.e(TAG, "sendKey fail"+String.valueOf(this));
                break;
            }
            try {
                Thread.sleep(numberTries * 40);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * 分析设备数据
     *
     * @param uuid
     * @param gatt
     * @param value
     * @param <T>
     */
    private <T> void analysisData(String uuid, BluetoothGatt gatt, byte[] value) {
        String v = StringHexUtils.Bytes2HexString(value);
        Log.e(TAG, "analysisData: " + v + " mac:" + mMac);
        String address = gatt.getDevice().getAddress();
        if (mMac.equals(address)) {

            String receive = StringHexUtils.Bytes2HexString(value);
            if (isSjtyDevice) {
                // 20 hex characters means 10 bytes, the minimum getYihuo needs to read bytes 2 to
                // 9.
                if (receive.startsWith(awakenTop) && receive.length() >= 20) {//唤醒指令
                    sendKey(value);
                    return;
                }
                if (receive.startsWith(checkTop) && receive.length() >= 20) {//校验指令
                    checkKey(value);
                    return;
                }
            }
            LogUtils.debug(TAG, "接收数据==" + receive);
            // Gets every frame that is not part of the handshake, on the GATT callback thread.
            if (mRealTimeDataInterface != null) {
                mRealTimeDataInterface.returnValue(receive);
            }
            LogUtils.debug(TAG, "接收数据== mAnalyticDataInterface is null:" + (mAnalyticDataInterface == null) + "==" + (mAnalyticDataInterface == null ? "" : mAnalyticDataInterface.getClass().getCanonicalName()));
            if (mAnalyticDataInterface != null && mAnalyticDataInterface.getTopString() != null) {
                if (receive.length() < mAnalyticDataInterface.getTopString().length()) {
                    Log.e(TAG, "收到数据长度小于TopString长度");
                    return;
                }
                String temp = receive.substring(0, mAnalyticDataInterface.getTopString().length());
                String notifiUuId = mAnalyticDataInterface.notifiUuId();
                // The prefix compare ignores case, and the frame's UUID must equal the analyzer's
                // notifiUuId. The listeners stay set afterwards, so later matching frames reach
                // them again.
                if (temp.equalsIgnoreCase(mAnalyticDataInterface.getTopString())
                        && uuid.equalsIgnoreCase(notifiUuId)) {
                    Object response = mAnalyticDataInterface.analyticData(receive);
                    if (mReturnDataInterface != null) {
                        mReturnDataInterface.returnValue(response);
                    }
                }
            }
            if (analysisData(uuid, value, gatt)) {
                // deviceType is the first 4 hex characters, the first two bytes of the frame.
                if (v.length() >= 4) {
                    String deviceType = v.substring(0, 4);

                    for (IDeviceInfoUpdated iDeviceInfoUpdated : mIDeviceInfoUpdatedSet) {
                        iDeviceInfoUpdated.updated(gatt, deviceInfo, deviceType);
                    }
                }
            }
        }
    }


    public abstract T getDeviceInfo();


    /**
     * Parsed with UUID.fromString on each use; a malformed string throws IllegalArgumentException.
     */
    public abstract String getServiceUUID();


    public abstract String getNotifyUUID();


    public abstract String getWriteUUID();


    /**
     * 设备不是这么具体 空壳而已
     */
    @Deprecated
    public void disConnected() {

    }

    /**
     * Hook called only for this device's MAC, after bleConnectionStatus is cleared.
     */
    public void disConnected(String mac) {

    }

    /**
     * After this the device no longer receives any BleManager2 callbacks, including notifications.
     */
    public void cleanObject() {
        bleManager.unRegisterCallback(bleCallbackHelper);
    }

    /**
     * Later writes take the no-gatt path, which drops the device from the bus and reports error
     * 11.
     */
    public void cleanBluetoothGatt() {
        this.bluetoothGatt = null;
    }

    /**
     * Replaces the current listeners with empty ones, like the one-argument sendCommand.
     */
    public boolean sendKeepConnCmd() {
        return sendCommand(keepConnCmd, new AnalyticDataInterface.ReturnDataInterface<String>() {
        }, new AnalyticDataInterface<String>() {
        });
    }

    /**
     * Does nothing without a gatt; otherwise it sends the keep-alive command.
     */
    public void testSend() {
        if (getBluetoothGatt() == null) return;
        sendKeepConnCmd();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1500);
    }
}
