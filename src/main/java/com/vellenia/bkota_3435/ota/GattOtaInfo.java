/*
 * Drives a block-by-block firmware upload over a GATT connection, paced by the peripheral's block
 * requests. analysisOTAReceivedData handles each notification from the device: it stores the
 * requested block number and byte offset, and starts programming (a sender thread plus a
 * one-second timer) whenever programming is not already running. The sender thread repeatedly
 * calls otaBlock, which writes one 18-byte packet and then sends nothing more until setBlockIndex
 * sets canGo again. mLock is shared by the notification path, setBlockIndex and the sender, so the
 * block position and canGo change together. Programming ends when the position reaches nBlocks or
 * a write throws NullPointerException.
 */
package com.vellenia.bkota_3435.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.vellenia.bkota_3435.ConversionUitl;
import com.vellenia.bkota_3435.OtaFileBlockInfo;
import com.vellenia.bkota_3435.OtaFileInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GattOtaInfo {
    private static final String TAG = "GattOtaInfo";
    private static final long TIMER_INTERVAL = 1000;
    /**
     * Sleep in ms after each send attempt: startOtaing sets it to 2, each notification raises it
     * to at least 50, and each sent block lowers it by 1 down to 2, so sending slows after a
     * device request and then speeds back up.
     */
    public int delayTimeMS = 50;
    private static final int SEND_INTERVAL = 10;
    /**
     * Guards iBlocks, iBytes and canGo and wraps each otaBlock call, so a position update can't
     * interleave with a packet being built and written.
     */
    public final Lock mLock = new ReentrantLock();
    /**
     * Set to 1 by startOtaing; the sender's inner loop only sends blocks while this is above 0.
     */
    protected int mReadyToUpdate = 0;
    public volatile boolean mProgramming; //开始升级标识
    public OtaFileInfo otaFileInfo;
    public OtaFileBlockInfo otaFileBlockInfo;
    public volatile boolean otaIsReady; //是否准备准好
    public Timer mTimer = null;
    public OtaTimerTask mTimerTask;
    /**
     * Cleared after a write is accepted and set again by setBlockIndex or startOtaing; otaBlock
     * writes only while it is true.
     */
    public boolean canGo = false; //是否可以继续发
    private boolean isBlockSending = false;
    /**
     * Packet buffer reused for every write: bytes 0-1 hold the block number, low byte first, and
     * bytes 2-17 hold that block's 16 file bytes.
     */
    private byte mOadBuffer[] = new byte[18];
    private BluetoothLeOtaHelper otaHelper;
    private BluetoothGatt gatt;
    private OtaCallback callback;

    public void analysisOTAReceivedData(BluetoothGatt mBluetoothGatt, BluetoothLeOtaHelper otaHelper, OtaCallback callback, byte[] v) {
        this.gatt = mBluetoothGatt;
        this.otaHelper = otaHelper;
        this.callback = callback;
        // The block number comes from the first two bytes of the notification, with v[1] passed as
        // the first argument of buildUint16, so v needs at least two bytes.
        long blockReq = ConversionUitl.buildUint16(v[1], v[0]);

        // otaFileBlockInfo must be set before the first notification, since it is read here with
        // no null check.
        Log.e(TAG, "get back data blockReq: " + blockReq + ", nBlocks:" + otaFileBlockInfo.nBlocks);

        // A request equal to nBlocks means every block was accepted, also when the send thread
        // already ended programming. The nBlocks check keeps an empty or unset file from matching
        // a request for block 0.
        if (otaFileBlockInfo.nBlocks != 0 &&
                otaFileBlockInfo.nBlocks == blockReq) {
            Log.e(TAG, "===升级完成");
            Log.e(TAG, "升级完成");
            Log.e(TAG, "升级完成");
            Log.e(TAG, "升级完成");
        } else {
            // A request for block 0 marks the device ready, which lets the sender's inner loop
            // run.
            if (blockReq == 0 && !otaIsReady) {
                otaIsReady = true;
            }

            mLock.lock();
            otaFileBlockInfo.iBlocks = blockReq;
            // Each block carries 16 file bytes, so the offset is block times 16; a request for
            // block 5 resumes at byte 80.
            otaFileBlockInfo.iBytes = otaFileBlockInfo.iBlocks * 16;
            if (delayTimeMS < 50) {
                delayTimeMS = 50;
            }
            mLock.unlock();

            // Returns at once while programming is running, so later notifications only move the
            // position.
            startOtaing();
        }
    }

    private void startOtaing() {
        Log.e(TAG, "startOtaing...");
        // Keeps a second sender thread and timer from starting while notifications keep arriving.
        if (mProgramming) return;
        mProgramming = true;
        // Overrides the 50 ms floor just set by analysisOTAReceivedData, so the first sends run
        // fast.
        delayTimeMS = 2;
        otaFileBlockInfo.reset();
        mReadyToUpdate = 1;
        Log.e(TAG, "mReadyToUpdate 未重置为0");
        canGo = true;
        new Thread(new OadRunnable()).start();
        mTimer = new Timer();
        mTimerTask = new OtaTimerTask();
        // The timer fires immediately and then every TIMER_INTERVAL ms to count the elapsed upload
        // time.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
    }

    /*发送块*/
    public class OadRunnable implements Runnable {
        int x = 0;

        public OadRunnable() {
        }

        public void run() {
            // Each outer pass sleeps SEND_INTERVAL ms; the loop ends once otaBlock or a failed
            // write clears mProgramming.
            while (mProgramming) {
                try {
                    x += SEND_INTERVAL;
                    Thread.sleep(SEND_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (x >= 1000) {
                    x %= 1000;
                }


                // Up to four blocks per outer pass. i grows only when a send was attempted, and
                // the loop leaves early if programming stops or the device is not ready; every
                // attempt is followed by a delayTimeMS sleep.
                for (int i = 0; ((i < 4) & mProgramming & (otaIsReady)); ) {
                    if (mReadyToUpdate > 0) {
                        mLock.lock();
                        otaBlock(gatt, otaHelper);
                        mLock.unlock();
                        i++;
                        if (delayTimeMS > 2)
                            delayTimeMS--;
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
     * 发送块编号和文件数据
     */
    private void otaBlock(BluetoothGatt mBluetoothGatt, BluetoothLeOtaHelper otaHelper) {
        // Logs only at every 50th block position, to keep the log short.
        if (otaFileBlockInfo.iBlocks % 50 == 0)
            Log.e(TAG, "otaBlock... iBlocks:" + otaFileBlockInfo.iBlocks +
                    ",nBlocks" + otaFileBlockInfo.nBlocks
                    + ",mProgramming:" + (mProgramming));
        if (!mProgramming) return;
        isBlockSending = true;


        // Once the position reaches nBlocks the whole file has been sent, and clearing
        // mProgramming ends the sender thread. Below that, the file buffer must hold at least
        // iBytes + 16 bytes; for example, block 3 copies bytes 48 to 63.
        if (otaFileBlockInfo.iBlocks < otaFileBlockInfo.nBlocks) {
            //Block number
            mOadBuffer[0] = ConversionUitl.loUint16(otaFileBlockInfo.iBlocks);
            mOadBuffer[1] = ConversionUitl.hiUint16(otaFileBlockInfo.iBlocks);

            //Fill in the buffer the bytes for the block
            System.arraycopy(otaFileInfo.getFileBuffer(), (int) otaFileBlockInfo.iBytes, mOadBuffer,
                    2, 16);


            //Send block to peripheral
            try {
                // Writes only after the previous block was acknowledged through setBlockIndex;
                // otherwise this call sends nothing and the sender tries again after its sleep.
                if ((canGo)) {
                    boolean isWrite = writeOTABlock(mBluetoothGatt, mOadBuffer);
                    if (isWrite) {
                        // A refused write leaves canGo set, so the same block is retried on the
                        // next attempt.
                        canGo = false;
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException during the write stops programming and the sender thread.
                mProgramming = false;
            }
        } else {
            Log.e(TAG, "BIN发送完成!");
            mProgramming = false;
        }
        isBlockSending = false;
    }

    /*写入蓝牙数据*/
    private boolean writeOTABlock(final BluetoothGatt mBluetoothGatt, byte[] value) {
        // Writes without response to the block characteristic of the OTA service. Returns true
        // only when gatt is non-null, the service and characteristic exist, and
        // writeCharacteristic accepts the write; every other case returns false.
        boolean writeOTA;

        if (mBluetoothGatt != null) {
            BluetoothGattService otaService = mBluetoothGatt.getService(BluetoothLeOtaHelper.UUID_OTA_SERVICE);
            if (otaService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharateristic =
                        otaService.getCharacteristic(BluetoothLeOtaHelper.UUID_BLOCK);
                if (mBluetoothGattCharateristic == null) {
                    Log.e(TAG, "mBluetoothGattCharateristic is null");
                    return false;
                }
                mBluetoothGattCharateristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mBluetoothGattCharateristic.setValue(value);
                writeOTA = mBluetoothGatt.writeCharacteristic(mBluetoothGattCharateristic);
                if (!writeOTA) {
                    Log.e(TAG, "false write 6");
                    return false;
                }
                return true;
            } else {
                Log.e(TAG, "get service fail");
            }
        }

        return false;
    }

    /**
     * Ignored while not programming. An index of 1 acknowledges the current block and advances the
     * position by one block and 16 bytes; any other value only sets canGo, so the same block is
     * sent again.
     */
    public void setBlockIndex(int index) {
        if (!mProgramming) return;
        try {
            if (index == 1) {
                mLock.lock();
                canGo = true;
                otaFileBlockInfo.iBlocks++;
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

    /**
     * Adds TIMER_INTERVAL ms to iTimeElapsed on each tick, starting with a tick at start, so the
     * value grows in whole seconds counted in ms.
     */
    private class OtaTimerTask extends TimerTask {

        @Override
        public void run() {
            otaFileBlockInfo.iTimeElapsed += TIMER_INTERVAL;
        }
    }
}
