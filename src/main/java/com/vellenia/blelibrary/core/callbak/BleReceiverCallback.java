package com.vellenia.blelibrary.core.callbak;

import android.bluetooth.BluetoothDevice;

/**
 * What BluetoothListenerReceiver hears: adapter state changes and ACL links.
 */
public interface BleReceiverCallback {

    void stateTurningOn();

    void stateOn();

    void stateTurningOff();

    void stateOff();

    void connectedCallback(BluetoothDevice device);

    void disConnectedCallBack(BluetoothDevice device);
}
