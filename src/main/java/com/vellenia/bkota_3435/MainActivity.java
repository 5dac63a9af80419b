/*
 * Runs an over-the-air firmware update of nearby BLE devices from a BIN file in the app's cache
 * directory, taking one device at a time and keeping running totals of attempts, connections,
 * same-version skips and successes. The screen binds BluetoothLeService, scans with an RSSI, name
 * or service-UUID filter, stops scanning and connects to the first acceptable unbonded device.
 * OtaCallback then steps through notification setup, a version query, a 16-byte BIN check and
 * block sending. A background OadRunnable thread writes 18-byte packets under mLock, while write
 * and notification callbacks move the block position. Label updates go through mHandler, and
 * subclasses can override the empty hooks such as otaFinish and sameVersion.
 */
package com.vellenia.bkota_3435;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";
    /**
     * Milliseconds the send thread sleeps before each burst of up to four block writes.
     */
    private static final int SEND_INTERVAL = 10;
    /**
     * Period of OtaTimerTask and the amount it adds to iTimeElapsed on each tick, so iTimeElapsed
     * grows by about 1000 per second after startOtaing.
     */
    private final static long TIMER_INTERVAL = 1000L;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Static, so it is shared by every instance in the process; initViews sets it only while it is
     * still 0, and the statistics time runs from that first screen.
     */
    public static long startTime = 0L;// 记录开始时间
    /**
     * Static counters shared across instances: tries are counted in the scan callback, connections
     * on a successful connect, same-version skips after the version check, and successes when the
     * last block write is confirmed.
     */
    public static int tryConnDevices = 0, connedDevices = 0, sameVersionDevices = 0, seccDevices = 0;
    final int WHAT_SCANT = 1, WHAT_TONGJI = 2, WHAT_STATUS = 3;
    /**
     * The scan callback ignores any address in this set; being static, it outlives a single
     * screen.
     */
    protected static final Set<String> otaedMac = new HashSet<>();
    protected boolean activityFinished = false;
    /**
     * Scan results whose rssi is below this are dropped, e.g. -60 is ignored while -50 and -40
     * pass.
     */
    public static int MIN_RISS = -50;//信号强度
    protected String binName;
    protected ProgressBar progressPB;
    protected TextView progressTV, statusTV, tongjiTV;
    protected UUID[] serviceUuids;
    protected Set<String> names = new HashSet<>();
    protected BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Volatile because the send thread reads it while BLE callbacks and buttons write it; the send
     * loop runs only while it is true, and startOtaing returns early while it is true.
     */
    protected volatile boolean mProgramming;
    private String[] deviceVersions;

    /**
     * Set to true the first time the device asks for block 0; until then the send loop's inner
     * burst does not write anything.
     */
    protected volatile boolean otaIsReady = false;
    protected OtaFileInfo otaFileInfo = new OtaFileInfo();
    protected OtaFileBlockInfo otaFileBlockInfo;
    private long lastStartScan;
    @Deprecated
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SCANT:
                    startScan();
                    break;
                case WHAT_TONGJI:
                    tongjiTV.setText("花费时间：" + ((System.currentTimeMillis() - startTime) / 1000) + "秒\n" +
                            "总尝试连接数：" + tryConnDevices + "\n" +
                            "连接成功数：" + connedDevices + "\n" +
                            "版本号相同数：" + sameVersionDevices + "\n" +
                            "升级成功数：" + seccDevices + "\n" +
                            "升级平均时间：" + (seccDevices == 0 ? "" : (((System.currentTimeMillis() - startTime) / 1000) / seccDevices)));
                    break;
                case WHAT_STATUS:
                    statusTV.setText((String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Registered in onCreate for adapter state changes; with reStartSelf, which turns the adapter
     * off, this forms the recovery cycle of off, re-enable, then scan again on STATE_ON.
     */
    protected BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default 0 matches neither case, so a missing extra is ignored.
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (status) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e(TAG, "BluetoothAdapter.STATE_OFF");
                            // 重新打开蓝牙
                            openBluetooth();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            mHandler.sendEmptyMessage(WHAT_SCANT);
                            break;
                    }
                    break;
            }
        }
    };
    @Deprecated
    protected final OtaCallback otaCallback = new OtaCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, boolean succ) {
            if (succ) {
                //连接成功
                setStatusInfo("连接成功");
                mBluetoothLeService.testDiscoverService();
                connedDevices += 1;
            } else {
                // 连接失败，重新搜索
                mProgramming = false;
                Log.e(TAG, "重新开始搜索");
                mHandler.sendEmptyMessage(WHAT_SCANT);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, boolean succ) {
            //不关心这个回调
        }

        @Override
        public void gattCharacteristicBeReady(BluetoothGatt gatt) {
            //开始设置读写通道
            setStatusInfo("开始设置读写通道");
            Log.e(TAG, "gattCharacteristicBeReady");
            boolean succ = mBluetoothLeService.setBlockCharacteristicNotification(false);
            if (!succ) {
                Log.e(TAG, "校验Characteristic设置失败");
                Log.e(TAG, "校验Characteristic设置失败");
                Log.e(TAG, "校验Characteristic设置失败");
                resetStatus();
            }
        }

        @Override
        public void gattCharacteristicBeFail(BluetoothGatt gatt) {
            try {
                // Disconnect errors are ignored; startScan is then called directly, on the thread
                // that delivers this callback, and its 500 ms throttle still applies.
                gatt.disconnect();
            } catch (Exception e) {
            }

            startScan();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, boolean success) {
            Log.e(TAG, "====write  onDescriptorWrite descriptor:" + descriptor.getCharacteristic().getUuid() + ",secc:" + success);
            if (success) {
                // UUIDs are compared by their string form.
                if (descriptor.getCharacteristic().getUuid().toString().equals(BluetoothLeService.UUID_BLOCK.toString())) {
                    //查询设备版本号
                    queryDeviceversion();
                } else {
                    boolean succ = mBluetoothLeService
                            .setBlockCharacteristicNotification(true);
                    if (!succ) {
                        Log.e(TAG, "发送BIN Characteristic设置失败");
                        Log.e(TAG, "发送BIN Characteristic设置失败");
                        Log.e(TAG, "发送BIN Characteristic设置失败");
                        resetStatus();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean success) {
            Log.e(TAG, "onCharacteristicWrite");
            if (characteristic.getUuid().toString()
                    .equals(BluetoothLeService.UUID_BLOCK.toString())) {
                // Only a successful no-response write on UUID_BLOCK counts as a sent block: type 1
                // moves one block ahead and reopens canGo; any other result uses type 2, which
                // only reopens canGo, so the same block is written again.
                if (success && characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                    setBlockIndex(1);
                    // The block index is read back from the first two bytes of the written packet,
                    // low byte first, the same order otaBlock packs it in.
                    int currentIndex = (int) ConversionUitl.buildUint16(
                            characteristic.getValue()[1],
                            characteristic.getValue()[0]);
                    if (currentIndex % 50 == 0) {
                        Log.e(TAG, "onCharacteristicWrite 已发送 nBlocks ：" + currentIndex);
                    }

                    // The integer division happens before Math.round, so progress rounds down,
                    // e.g. index 37 of 200 blocks gives 3700/200 = 18; the last index is forced to
                    // 100 because 199*100/200 would give only 99.
                    int progress = Math.round(currentIndex * 100 / otaFileBlockInfo.nBlocks);
                    if (currentIndex == otaFileBlockInfo.nBlocks - 1) {
                        progress = 100;
                    }

                    setProgressValue(progress);


                    // The confirmed write of the last block marks the device as done: the success
                    // counter rises and its address goes to otaFinish.
                    if (currentIndex == otaFileBlockInfo.nBlocks - 1) {
                        Log.e(TAG, "发送完成发送完成!");
                        Log.e(TAG, "发送完成发送完成!");
                        Log.e(TAG, "发送完成发送完成!");
                        Log.e(TAG, "发送完成发送完成!");
                        showMessage("升级完成");
                        showMessage("升级完成");
                        seccDevices++;
                        otaFinish(gatt.getDevice().getAddress());
                    }
                } else {
                    setBlockIndex(2);
                }
            }
        }

        @Override
        public void received(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are routed by characteristic: UUID_BLOCK carries the block number the
            // device wants next, UUID_IDENTFY carries its version.
            byte[] data = characteristic.getValue();
            String strUuid = characteristic.getUuid().toString();
            if (strUuid.equals(BluetoothLeService.UUID_BLOCK.toString())) {
                Log.e(TAG, "收到校验BIN数据");
                analysisOTAReceivedData(data);
            } else if (strUuid.equals(BluetoothLeService.UUID_IDENTFY.toString())) {
                Log.e(TAG, "收到版本号数据");
                //bin 文件匹配
                deviceVersions = analysisDeviceVersion(data);
                // If the versions allow an update the BIN check is sent; otherwise the device is
                // counted as same-version, disconnected, programming is cleared and the
                // sameVersion hook runs.
                if (contrastVersion()) {
                    sendCheckBin();
                } else {
                    resetStatus();
                    sameVersionDevices++;
                    Log.e(TAG, "设备版本号和本地BIN版本号对比，不能升级");
                    showMessage("设备版本号和本地BIN版本号相同，不能升级");
                    mBluetoothLeService.disconnect();
                    mProgramming = false;
                    sameVersion();
                }
            }
        }
    };

    /**
     * Called after a device is rejected by the version check; the default starts a new scan.
     */
    protected void sameVersion() {
        mHandler.sendEmptyMessage(WHAT_SCANT);
    }

    /**
     * Called from onServiceDisconnected before the queue is cleared and the service reference is
     * set to null; empty by default.
     */
    protected void bluetoothLeServiceDisconnected() {}

    //发送bin文件校验指令
    private void sendCheckBin() {
        // Writes the first 16 bytes of the BIN file to the identify characteristic and logs them
        // as hex; a file shorter than 16 bytes makes arraycopy throw. The result is only logged;
        // the device's reply arrives on UUID_BLOCK and is handled by analysisOTAReceivedData.
        setStatusInfo("发送BIN校验");
        byte[] OTAIdentfyData = new byte[16];
        System.arraycopy(otaFileInfo.getFileBuffer(), 0, OTAIdentfyData, 0, 16);
        StringBuilder stringBuilder = new StringBuilder(OTAIdentfyData.length);
        for (int i = 0; i < 16; i++) {
            stringBuilder.append(String.format("%02x ", OTAIdentfyData[i]));
        }
        Log.e(TAG, "BIN校验 data: ffc1 " + stringBuilder.toString());
        boolean secc = mBluetoothLeService.writeOTAIdentfy(OTAIdentfyData);
        if (secc) {
            Log.e(TAG, "发送BIN校验成功");
        } else {
            Log.e(TAG, "发送BIN校验失败");
        }
    }

    private void queryDeviceversion() {
        // A single zero byte on the identify characteristic asks for the version; the reply comes
        // through received and is parsed by analysisDeviceVersion. The versionTv button calls this
        // too.
        setStatusInfo("开始查询设备版本号");
        byte[] data = new byte[1];
        data[0] = (byte) 0x00;
        mBluetoothLeService.writeOTAIdentfy(data);
    }

    /**
     * Called with the device address once the last block write is confirmed; empty by default.
     */
    protected void otaFinish(String mac) {

    }

    private void resetStatus() {
    }

    /**
     * 开始发送ota数据包
     */
    protected void startOtaing() {
        // While programming, a second call returns at once, so each block request from the device
        // does not start another thread or timer. Otherwise it resets the block state and delay,
        // sets mReadyToUpdate so the loop will send, opens canGo for the first write, then starts
        // the send thread and the elapsed-time timer.
        Log.e(TAG, "startOtaing...");
        if (mProgramming) {
            return;
        }

        mProgramming = true;
        delayTimeMS = 2;
        otaFileBlockInfo.reset();

        mReadyToUpdate = 1;
        Log.e(TAG, "mReadyToUpdate 未重置为0");
        Log.e(TAG, "mReadyToUpdate 未重置为0");
        Log.e(TAG, "mReadyToUpdate 未重置为0");

        canGo = true;
        Thread thread = new Thread(new OadRunnable());
        thread.start();//线程启动

        // A cancelled Timer cannot schedule again, so a new one is created each time and the old
        // one stops ticking.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new OtaTimerTask();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
    }

    private Timer mTimer = null;
    private OtaTimerTask mTimerTask;
    protected boolean canGo;
    protected int mReadyToUpdate = 0;

    /**
     * Runs on the Timer thread at a fixed rate from startOtaing, adding TIMER_INTERVAL to
     * iTimeElapsed each tick.
     */
    private class OtaTimerTask extends TimerTask {
        @Override
        public void run() {
            otaFileBlockInfo.iTimeElapsed += TIMER_INTERVAL;
        }
    }

    /**
     * True while otaBlock is building and writing a packet.
     */
    private boolean isBlockSending = false;
    /**
     * Reused packet: bytes 0 and 1 are the block index, low byte first, and bytes 2 to 17 are the
     * 16 file bytes starting at iBytes.
     */
    private byte[] mOadBuffer = new byte[18];
    /**
     * Guards the block position and canGo between the send thread and the BLE callbacks.
     */
    private final Lock mLock = new ReentrantLock();

    /**
     * Called by the send thread with mLock held. It builds the packet for iBlocks and writes it
     * only while canGo is true; a successful write clears canGo until onCharacteristicWrite
     * reopens it through setBlockIndex, so at most one block is waiting for confirmation.
     */
    private void otaBlock() {

        if (otaFileBlockInfo.iBlocks % 50 == 0) {
            Log.e(TAG, "otaBlock... iBlocks:" + otaFileBlockInfo.iBlocks + ",nBlocks" + otaFileBlockInfo.nBlocks + ",mProgramming:" + mProgramming);
        }
        if (!mProgramming) {
            return;
        }

        setStatusInfo("发送BIN文件");

        isBlockSending = true;
        if (otaFileBlockInfo.iBlocks < otaFileBlockInfo.nBlocks) {
            byte[] fileBuffer = otaFileInfo.getFileBuffer();
            // Stops programming if a block would read past the end of the file, e.g. a 100-byte
            // file with iBytes 96 needs bytes up to 112 and stops.
            if (fileBuffer == null || otaFileBlockInfo.iBytes < 0
                    || otaFileBlockInfo.iBytes + 16 > fileBuffer.length) {
                Log.e(TAG, "请求的数据块超出BIN文件范围 iBlocks:" + otaFileBlockInfo.iBlocks);
                mProgramming = false;
                isBlockSending = false;
                return;
            }
            mOadBuffer[0] = ConversionUitl.loUint16(otaFileBlockInfo.iBlocks);
            mOadBuffer[1] = ConversionUitl.hiUint16(otaFileBlockInfo.iBlocks);
            System.arraycopy(fileBuffer, (int) otaFileBlockInfo.iBytes, mOadBuffer, 2, 16);
            try {
                BluetoothLeService service = mBluetoothLeService;
                if (service != null && canGo && service.writeOTABlock(mOadBuffer)) {
                    canGo = false;
                }
            } catch (java.lang.NullPointerException e) {
                // A null reference during the write ends programming instead of letting the send
                // thread crash.
                mProgramming = false;
            }
        } else {
            Log.e(TAG, "BIN发送完成!");
            Log.e(TAG, "BIN发送完成!");
            Log.e(TAG, "BIN发送完成!");
            Log.e(TAG, "BIN发送完成!");
            mProgramming = false;
        }
        isBlockSending = false;
    }

    public void analysisOTAReceivedData(byte[] data) {
        // Example with nBlocks 200: data 0x05 0x00 gives blockReq 5, so iBlocks becomes 5, iBytes
        // 80, the delay rises to at least 50 ms and startOtaing is called, which returns at once
        // if sending is already running; data 0xC8 0x00 gives 200, equal to nBlocks, so completion
        // is only logged.
        if (data == null || data.length < 2) {
            Log.e(TAG, "校验BIN数据长度错误");
            return;
        }
        long blockReq = ConversionUitl.buildUint16(data[1], data[0]);
        Log.e(TAG, "get back data blockReq: " + blockReq + ", nBlocks:" + otaFileBlockInfo.nBlocks);

        // The two bytes the device sends back are the block number it wants next, low byte first.
        // Any other request moves the send position there. A request equal to nBlocks means every
        // block arrived, also when the send thread already ended programming.
        if (otaFileBlockInfo.nBlocks == 0 || otaFileBlockInfo.nBlocks != blockReq) {
            //special case: the very first packet sent out.
            if (blockReq == 0 && !otaIsReady) {
                otaIsReady = true;
            }


            mLock.lock();
            otaFileBlockInfo.iBlocks = blockReq;
            otaFileBlockInfo.iBytes = blockReq * 16;
            // A repeated request slows sending to at least 50 ms per pass; the send loop then
            // lowers the delay by 1 ms per sent block back toward 2 ms.
            if (delayTimeMS < 50) {
                delayTimeMS = 50;
            }
            mLock.unlock();

            startOtaing();

        } else {
            Log.e(TAG, "升级完成");
            Log.e(TAG, "升级完成");
            Log.e(TAG, "升级完成");
            Log.e(TAG, "升级完成");
        }
    }

    /**
     * Ignored when not programming, so write callbacks arriving after the end do not move the
     * position; type 1 advances by one block and 16 bytes.
     */
    public void setBlockIndex(int type) {
        if (mProgramming) {
            try {
                if (type == 1) {
                    mLock.lock();
                    canGo = true;
                    otaFileBlockInfo.iBlocks += 1;
                    otaFileBlockInfo.iBytes += 16;
                    mLock.unlock();
                } else {
                    mLock.lock();
                    canGo = true;
                    mLock.unlock();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Loops while programming: sleeps 10 ms, then sends up to four blocks, pausing delayTimeMS
     * after each pass.
     */
    private class OadRunnable implements Runnable {
        int x = 0;

        public void run() {
            while (mProgramming) {
                try {
                    // sleep to consume less CPU, 10ms send a message
                    x += SEND_INTERVAL;
                    Thread.sleep(SEND_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (x >= 1000) {
                    x = x % 1000;
                }

                int n = 0;

                // The non-short-circuit & checks all three conditions on each pass; the burst ends
                // after four sends or when programming stops or the device is not ready.
                while ((n < 4) & mProgramming
                        & otaIsReady) {
                    if (mReadyToUpdate > 0) {
                        mLock.lock();
                        otaBlock();
                        mLock.unlock();
                        n++;

                        // Each sent block lowers the pause by 1 ms down to a floor of 2, e.g. 48
                        // sends bring it from 50 back to 2.
                        if (delayTimeMS > 2) {
                            delayTimeMS--;
                        }
                    }
                    try {
                        x += delayTimeMS;
                        Thread.sleep(delayTimeMS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Pause in milliseconds after each pass of the send burst; starts at 2 and a re-request from
     * the device raises it to 50.
     */
    protected int delayTimeMS = 2;

    /**
     * 对比发现的升级设备和文件是否一致
     */
    protected boolean contrastVersion() {
        // For type 2 files the ROM version must differ from the device's; for other types the
        // version must differ and the ROM version must match. A version that was never read, or a
        // file that is not an OTA file, also fails the check.
        if (deviceVersions == null) {
            Log.e(TAG, "设备版本号未获取");
            return false;
        }
        if (otaFileInfo.isOtaFile()) {
            if (otaFileInfo.getType() == 2) {
                if (otaFileInfo.getRomVersion().equals(deviceVersions[1])) {
                    Log.e(TAG, "全量升级，ROM版本号不能相同");
                    return false;
                }
            } else {
                if (otaFileInfo.getVersion().equals(deviceVersions[0])) {
                    Log.e(TAG, "部分升级，版本号不能相同");
                    return false;
                }
                if (!otaFileInfo.getRomVersion().equals(deviceVersions[1])) {
                    Log.e(TAG, "部分升级，ROM版本号必须相同");
                    return false;
                }
            }
        } else {
            Log.e(TAG, "文件版本号未获取");
            showMessage("BIN 文件错误");
            return false;
        }

        return true;
    }

    public String[] analysisDeviceVersion(byte[] data) {
        // Fewer than two bytes gives null, which contrastVersion treats as a failed check.
        if (data == null || data.length < 2) {
            Log.e(TAG, "版本号数据长度错误");
            return null;
        }
        String[] _deviceVersions = new String[2];
        StringBuilder stringBuilder = new StringBuilder(data.length);
        // Version is the first two bytes as upper-case hex, high byte first: 0x02 0x01 becomes
        // "0102".
        stringBuilder.append(String.format("%02X", data[1]));
        stringBuilder.append(String.format("%02X", data[0]));

        Log.e(TAG, stringBuilder.toString());
        _deviceVersions[0] = stringBuilder.toString();

        StringBuilder stringBuilderrom = new StringBuilder(data.length);
        Log.e(TAG, String.valueOf(data.length));
        // The ROM version comes from bytes 8 and 9 only when exactly 10 bytes arrive; any other
        // length gives "FFFF".
        if (data.length == 10) {
            stringBuilderrom.append(String.format("%02X", data[9]));
            stringBuilderrom.append(String.format("%02X", data[8]));
        } else {
            stringBuilderrom.append("FFFF");
        }
        _deviceVersions[1] = stringBuilderrom.toString();
        Log.e(TAG, "设备版本号：" + _deviceVersions[0] + ",设备ROM版本号：" + _deviceVersions[1]);
        return _deviceVersions;
    }

    protected void setOtaFileInfo(String binName) {
        // Loads the cache file; on success nBlocks is read from file bytes 6 and 7, low byte at 6,
        // e.g. 0xE8 0x03 gives 1000 blocks of 16 bytes. On failure the file is marked for deletion
        // at exit, a toast is shown and the screen finishes, and otaFileBlockInfo stays null.
        if (otaFileInfo.setFileBuffer(new File(getCacheDir().getAbsolutePath(), binName))) {
            Log.e(TAG, "升级文件信息，类型：" + otaFileInfo.getType() + ",版本号：" + otaFileInfo.getVersion() + ",ROM版本号：" + otaFileInfo.getRomVersion() + ",文件长度：" + otaFileInfo.getFileBuffer().length);
            otaFileBlockInfo = new OtaFileBlockInfo(ConversionUitl.buildUint16(otaFileInfo.getFileBuffer()[7], otaFileInfo.getFileBuffer()[6]));// 文件包数据
            Log.e(TAG, "总需数据包nBlocks：" + otaFileBlockInfo.nBlocks);
        } else {
            new File(getCacheDir().getAbsolutePath(), binName).deleteOnExit();
            Log.e(TAG, "BIN文件错误");
            Toast.makeText(this, "升级文件错误,请重新打开APP", Toast.LENGTH_LONG).show();
            finish();
        }


    }

    protected void setProgressValue(int value) {
        if (progressPB != null) {
            progressPB.setProgress(value);
        }
        if (progressTV != null) {
            // A value of 0 clears the label instead of showing "0%".
            if (value == 0) {
                progressTV.setText("");
            } else {
                progressTV.setText(value + "%");
            }
        }
    }

    private void sendStringMessage(int wait, String msg) {
        // Packs the text and code into a message so the label is set on mHandler's thread.
        Message message = new Message();
        message.obj = msg;
        message.what = wait;
        mHandler.sendMessage(message);
    }

    protected void setStatusInfo(String msg) {
        // Can be called from BLE and send threads because the text goes through the handler; it
        // does nothing until statusTV is set.
        if (statusTV != null) {
            sendStringMessage(WHAT_STATUS, msg);
        }
    }

    @Deprecated
    protected boolean startScan() {
        // A call within 500 ms of the last start returns true without scanning; returns false only
        // when finished or when the service is not bound. A null serviceUuids scans without a UUID
        // filter. If no result arrives within 500 ms, reStartSelf turns the adapter off and
        // mStatusReceive brings it back and scans again.
        if (activityFinished) {
            return false;
        }
        Log.e(TAG, "startScan....1");
        if (mBluetoothLeService != null) {
            Log.e(TAG, "startScan....2");
            if (System.currentTimeMillis() - lastStartScan > 500) {
                Log.e(TAG, "startScan....3");
                lastStartScan = System.currentTimeMillis();
                mBluetoothLeService.getBluetoothAdapter().startLeScan(serviceUuids, mLeScanCallback != null ? mLeScanCallback : getLeScanCallback());
                setProgressValue(0);
                setStatusInfo("开始搜索");
                isReScaned = false;
                // 500ms内没有扫描结果，则关闭蓝牙重启
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReScaned) {
                            reStartSelf();
                        }
                    }
                }, 500);
            }
            return true;
        }
        Log.e(TAG, "startScan....4");
        return false;
    }

    @Deprecated
    protected BluetoothLeService mBluetoothLeService;

    /**
     * Called once the service is bound and initialized; the default starts scanning.
     */
    protected void bluetoothLeServiceInitSecc() {
        startScan();
    }

    @Deprecated
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        // The callback is cached in mLeScanCallback so stopLeScan gets the same instance that
        // startLeScan used.
        return mLeScanCallback = new BluetoothAdapter.LeScanCallback() { //搜索到BLE终端服务的事件

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Any result, even one filtered out below, counts as scan activity and stops the
                // 500 ms restart.
                isReScaned = true;
                Log.e(TAG, "onLeScan name :" + device.getName() + ",rssi:" + rssi);
                if (rssi < MIN_RISS) {
                    return;
                }
                boolean shouldDiscover = false;
                // Names are checked only when no UUID filter is set; a name must match exactly,
                // and a device with no name never matches.
                if (serviceUuids == null) {// 如果没配置uuid搜索
                    if (names == null || names.isEmpty()) {// 如果也没有配置蓝牙名字，所有都放过
                        shouldDiscover = true;
                    } else {// 如果配置了蓝牙名字，看名字一样不
                        for (String name : names) {
                            if (device.getName() != null && name.equals(device.getName())) {
                                shouldDiscover = true;
                                break;
                            }
                        }
                    }
                } else {// 配置了uuid搜索，扫描已按uuid过滤，直接放过
                    shouldDiscover = true;
                }

                if (shouldDiscover) {
                    if (otaedMac.contains(device.getAddress())) {
                        return;
                    }
                    // Bonded devices are skipped. Scanning stops before the connection attempt, so
                    // only one device is handled at a time.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        mBluetoothLeService.getBluetoothAdapter().stopLeScan(mLeScanCallback);
                        tryConnDevices++;
                        connectDevice(device.getAddress());
                    }
                }
            }
        };
    }

    protected void connectDevice(String mac) {
        // If connect fails at once, the service is disconnected, a toast is shown and a new scan
        // starts; a success continues in onConnectionStateChange.
        setStatusInfo("开始连接");
        if (!mBluetoothLeService.connect(mac)) {//如果失败应该重来

            mBluetoothLeService.disconnect();
            showMessage("连接失败");
            mHandler.sendEmptyMessage(WHAT_SCANT);
        }
    }

    protected void showMessage(final String msg) {
        // Lets any thread show a toast by moving the call to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Deprecated
    protected final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                showMessage("蓝牙初始化失败");
                finish();
                return;
            }
            mBluetoothLeService.setHandler(mHandler);
            BluetoothLeService.setOtaCallback(otaCallback);

            bluetoothLeServiceInitSecc();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeServiceDisconnected();
            mBluetoothLeService.clearQueue();
            mBluetoothLeService = null;

        }
    };

    /**
     * Starts true so the restart check is armed only after startScan sets it to false.
     */
    boolean isReScaned = true;

    protected void reStartSelf() {
        // Recovery depends on mStatusReceive: STATE_OFF calls openBluetooth, which enables the
        // adapter, and STATE_ON posts a new scan.
        mBluetoothLeService.getBluetoothAdapter().disable();
    }

    public static void startThisChildren(Activity currentAc, Class cla, String binName, ArrayList<String> namesToScan, String uuidToScan) {
        // Starts the given subclass with binName, uuid and names as extras, leaving out null ones;
        // onCreate needs binName and at least one of names or uuid.
        Intent intent = new Intent(currentAc, cla);
        if (binName != null) {
            intent.putExtra("binName", binName);
        }
        if (uuidToScan != null) {
            intent.putExtra("uuid", uuidToScan);
        }
        if (namesToScan != null) {
            intent.putStringArrayListExtra("names", namesToScan);
        }
        currentAc.startActivity(intent);
    }

    private LinearLayoutCompat contentLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_main);

        // The BIN must already be in the cache directory; a missing name or missing file finishes
        // the screen before anything is registered.
        if (getIntent().hasExtra("binName") && getIntent().getStringExtra("binName") != null) {
            binName = getIntent().getStringExtra("binName");
        }
        if (binName == null) {
            Toast.makeText(this, "升级文件不能为空，请联系管理员", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else if (!new File(getCacheDir(), binName).exists()) {
            Toast.makeText(this, "升级文件不存在", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (getIntent().hasExtra("uuid")) {
            serviceUuids = new UUID[1];
            // UUID.fromString throws on a malformed string.
            serviceUuids[0] = UUID.fromString(getIntent().getStringExtra("uuid"));
        }
        if (getIntent().hasExtra("names") && getIntent().getStringArrayListExtra("names") != null) {
            names.addAll(getIntent().getStringArrayListExtra("names"));
        }
        if (names.isEmpty() && serviceUuids == null) {
            Toast.makeText(this, "蓝牙名和UUID为空，请联系管理员", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // setOtaFileInfo can call finish on a bad file; the steps after it still run, and
        // onDestroy unregisters the receiver.
        setOtaFileInfo(binName);
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mStatusReceive, intentFilter);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // Each resume binds the service again and checks the adapter, so scanning restarts after
        // the screen returns.
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        openBluetooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Errors such as the service not being bound are ignored.
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Posts a statistics refresh once a second until the screen is destroyed. The handler
     * applies it on the main thread.
     */
    private void updateTongjiTV() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own loop thread; initViews calls it once at once and once
                // after one second.
                while (!isDestroyed()) {
                    if (tongjiTV != null) {
                        mHandler.sendEmptyMessage(WHAT_TONGJI);
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    protected void initViews() {
        // Set only once per process, since startTime is static.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        contentLL = findViewById(R.id.content_ll);
        progressPB = findViewById(R.id.progress_pb);
        progressTV = findViewById(R.id.progress_tv);
        statusTV = findViewById(R.id.status_tv);
        tongjiTV = findViewById(R.id.tongjiTV);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTongjiTV();
            }
        }, 1000);
        updateTongjiTV();
        // These buttons run single steps of the same chain by hand: scan, version query, BIN check
        // and block sending; all but scanning need a connected device.
        findViewById(R.id.startOta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(WHAT_SCANT);
            }
        });
        findViewById(R.id.versionTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryDeviceversion();
            }
        });
        findViewById(R.id.checkBinTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCheckBin();
            }
        });
        findViewById(R.id.sendBinTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOtaing();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the elapsed-time timer; the send thread ends only when mProgramming becomes false.
        if (mTimer != null) mTimer.cancel();
        try {
            unregisterReceiver(mStatusReceive);
        } catch (IllegalArgumentException e) {
            // 未注册时忽略
        }
    }

    /**
     * 第1步 打开蓝牙
     */
    private void openBluetooth() {
        // If the adapter is off it is enabled and the STATE_ON broadcast starts the scan; if it is
        // on, permissions are checked instead.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            showMessage("蓝牙未打开");
            bluetoothAdapter.enable();
        } else {
            openPermission();
        }
    }

    /**
     * 第2步 开启系统权限
     */
    private void openPermission() {
        // 检测权限
        if (!checkPermissionAllGranted(
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })) {
            // All six permissions are asked for if any is missing; the answer comes back in
            // onRequestPermissionsResult with MY_PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    MY_PERMISSION_REQUEST_CODE
            );
        }
    }

    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first missing permission; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // Any denied permission shows a toast and finishes the screen; an empty result, as
                // for a cancelled request, counts as all granted, and the case then falls through
                // to default.
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                } else {
                    showMessage("权限不够");
                    finish();
                    return;
                }
            default:
                break;
        }
    }
}
