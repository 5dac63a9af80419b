/*
 * Callbacks through which the OTA code reports progress, completion, OTA support, file readiness
 * and version eligibility for a connection.
 */
package com.vellenia.bkota_3435.ota;

import android.bluetooth.BluetoothGatt;

public interface OtaCallback {
    //ota进度
    void otaProgress(BluetoothGatt gatt, float progress);

    void otaFinish(BluetoothGatt gatt, boolean isOk);

    //是否支持ota操作
    void gattReady(BluetoothGatt gatt, boolean isOk);

    //文件准备状态
    void fileReady(BluetoothGatt gatt, boolean isOk);

    void versionCanOta(BluetoothGatt gatt, boolean canOta);
}
