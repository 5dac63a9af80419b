/*
 * Drives a manual BLE OTA test screen. The scan button registers the shared BLE callback,
 * initializes the OTA presenter with a connection observer and starts a scan for "Fly link". The
 * first strong enough scan result starts a single connection. A completed connection wraps the
 * GATT in an SjtyBleDevice and sets its MTU from the presenter. Connect failures, disconnects and
 * GATT errors clear the connecting flag. The OTA button runs the update once per scan press, from
 * a fixed file in the cache directory. finish tears the presenter and callback down.
 */
package com.vellenia.jlota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.jieli.OtaPresenter2;
import com.jieli.otasdk.model.DeviceConnection;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.callbak.BleCallbackHelper;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.jlota.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    ActivityMainBinding binding;
    boolean isOta;
    /**
     * Set when a connection starts so that later scan results do not start a second one; only the
     * three failure callbacks clear it.
     */
    private boolean isConning = false;

    BleCallbackHelper bleCallbackHelper = new BleCallbackHelper(){
        @Override
        public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult result) {
            super.scanDeviceCallBack(device, rssi, scanRecord, result);
            // Accepts only results stronger than -50 dBm whose name equals "Fly link" exactly; a
            // device with a null name fails the equals check.
            if (rssi> -50 && "Fly link".equals(device.getName())){
                if (!isConning) {
                    isConning = true;
                    binding.otaTv.setText("当前状态：连接中");
                    OtaPresenter2.getInstance(getApplication()).jlGetBleCallback();
                    BleManager2.getInstance(getApplication()).connectDevice(device.getAddress());
                }
            }
        }

        @Override
        public void connectCompleteCallback(BluetoothGatt gatt) {
            super.connectCompleteCallback(gatt);
            BleManager.getInstance().getConnectedBtDevice();

            binding.otaTv.setText("当前状态：连接完成");
            Log.e(TAG, "connectCompleteCallback: 当前状态：连接完成");
            BaseDevice device = new SjtyBleDevice(getApplication(), gatt, gatt.getDevice().getName(), gatt.getDevice().getAddress());
            // The MTU is looked up in the presenter by the device's address; the notification
            // callback does nothing.
            device.setjlMtuNotify(OtaPresenter2.getInstance(getApplication()).getMtu(gatt.getDevice().getAddress()), new NotificationFilsh() {
                @Override
                public void notificationFilsh(String s) {

                }
            });
        }

        @Override
        public void connectFailCallback(BluetoothGatt gatt, int errCode) {
            super.connectFailCallback(gatt, errCode);
            // A failed connect, a disconnect or a GATT error removes the address from
            // OtaPresenter2 and lets the next scan result connect again.
            isConning = false;
            OtaPresenter2.getInstance(getApplication()).removeConnectedBle(gatt.getDevice().getAddress());
        }

        @Override
        public void disconnectedCallback(String address, int status) {
            super.disconnectedCallback(address, status);
            Log.e(TAG, "disconnectedCallback: "+address +" ,status "+status);
            isConning = false;
            OtaPresenter2.getInstance(getApplication()).removeConnectedBle(address);
        }

        @Override
        public void bleGattError(String address, int errCode, BluetoothGatt gatt) {
            super.bleGattError(address, errCode, gatt);
            Log.e(TAG, "bleGattError: "+address+" ,errCode "+errCode);
            isConning = false;
            OtaPresenter2.getInstance(getApplication()).removeConnectedBle(address);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Clearing isOta here is the only way to let startOta run again.
        binding.startScanBtn.setOnClickListener(v->{
            isOta = false;
            goInLogic();
        });


        binding.startOtaBtn.setOnClickListener(v -> startOta());

        binding.cleanOtaBtn.setOnClickListener(v ->{
            // Removes the presenter's JL BLE callback without touching the scan or the connection.
            OtaPresenter2.getInstance(getApplication()).removeJlBlecallback();
        });
    }
    private void startOta(){
        Log.e(TAG, "startOta: 000000");
        // Repeated taps are ignored until the scan button resets the flag.
        if (isOta){
            return;
        }
        isOta = true;
        Log.e(TAG, "startOta: 1111111");
        binding.otaTv.setText("当前状态：startOTA");
        OtaPresenter2.getInstance(getApplication()).startOta(getOtaFilePath());
    }

    private String getOtaFilePath() {
        // The update file is expected under the app's cache directory with the fixed name
        // jl_ok.ufw.
        return getCacheDir().getAbsolutePath()+"/jl_ok.ufw";
    }

    private void jlOtaBeforConnect(){
        OtaPresenter2.getInstance(getApplication()).init(this,null, null
                , new Observer<DeviceConnection>() {
                    @Override
                    public void onChanged(DeviceConnection deviceConnection) {
                        Log.e(TAG, "onChanged: ota DeviceConnection "+deviceConnection.getState() +"  ,OK : "+1);
                        // State 1 is the only value that updates the status text.
                        if (1 == deviceConnection.getState()){
                            binding.otaTv.setText("当前状态：连接完成");
                        }
                    }
                }, null);
    }

    /**
     * The callback is registered and the presenter initialized before scanning, so the first scan
     * results already reach bleCallbackHelper.
     */
    protected void goInLogic() {
        BleManager2.getInstance(getApplication()).registerCallback(bleCallbackHelper);
        jlOtaBeforConnect();

        BleManager2.getInstance(getApplication()).scanDevice(true,0L, null, "Fly link");
        binding.otaTv.setText("当前状态：开始搜索");
    }

    @Override
    public void finish() {
        // The presenter is destroyed and this screen's BLE callback removed before super.finish().
        OtaPresenter2.getInstance(getApplication()).destroy(true);
        BleManager2.getInstance(getApplication()).unRegisterCallback(bleCallbackHelper);
        super.finish();
    }
}
