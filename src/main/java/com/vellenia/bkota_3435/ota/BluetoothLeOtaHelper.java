/*
 * Coordinates a Bluetooth LE OTA update through one shared instance that keeps per-connection
 * state in gattOtaInfoMap, keyed by BluetoothGatt. setOtaCallback must come first; setGattAndFile
 * then loads the package, reports fileReady, enables notifications on the two OTA characteristics,
 * reports gattReady, stores the state and writes the version request. The app's GATT callbacks
 * must forward notifications to receiveData and block writes to writeBlockSuccessCallBack. A
 * version reply leads to versionCanOta, after which the caller invokes startOta to send the
 * package header; block-channel data is handed to the stored GattOtaInfo, and write confirmations
 * drive otaProgress and otaFinish.
 */
package com.vellenia.bkota_3435.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.vellenia.bkota_3435.ConversionUitl;
import com.vellenia.bkota_3435.OtaFileBlockInfo;
import com.vellenia.bkota_3435.OtaFileInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Description:Ota 升级蓝牙处理类
 */

public class BluetoothLeOtaHelper {
    private static final String TAG = "BluetoothLeOtaHelper";
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static BluetoothLeOtaHelper helper;

    public final static UUID UUID_OTA_SERVICE =
            UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public final static UUID UUID_IDENTFY =
            UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public final static UUID UUID_BLOCK =
            UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    Context context;
    OtaCallback otaCallback;

    /**
     * An entry exists only after setGattAndFile passed both the file and service checks, until
     * removeGatt drops it; the methods that look a connection up here need that entry to be
     * present.
     */
    Map<BluetoothGatt,GattOtaInfo> gattOtaInfoMap = new HashMap<>();


    private BluetoothLeOtaHelper() {
    }

    /**
     * 获取BluetoothLeOtaHelper实例对象
     */
    public static BluetoothLeOtaHelper getInstance(){
        if (helper == null) {
            helper = new BluetoothLeOtaHelper();
        }
        return helper;
    }



    /**
     * 判断是否是 OTA 升库, 包括 1.升库特征uuid f000ffc1  2.数据通道特征uuid f000ffc2
     * @param uuid 特征uuid
     * @return 是与否
     */
    public static boolean isOTACharacteristicUUID(String uuid) {
        // Compares against the lowercase string form that UUID.toString produces, so an uppercase
        // uuid string returns false.
        return UUID_IDENTFY.toString().equals(uuid)||UUID_BLOCK.toString().equals(uuid);
    }

    //设置ota 回调
    public void setOtaCallback(OtaCallback otaCallback) {
        this.otaCallback = otaCallback;
    }


    /**
     * 设置当前安卓手机连接的Gatt 和 准备OTA升级的包
     * @param cxt 上下文
     * @param gatt 当前手机连接的设备
     * @param filePath 文件路径
     */
    public void setGattAndFile(Context cxt,BluetoothGatt gatt,String filePath) {
        setGattAndFile(cxt, gatt, new File(filePath));
    }

    /**
     * 设置当前安卓手机连接的Gatt 和 准备OTA升级的包  assets 文件夹
     * @param cxt 上下文
     * @param gatt 当前手机连接的设备
     * @param otaFileName 文件名称
     */
    public void setGattAndAssetsFile(Context cxt,BluetoothGatt gatt, String otaFileName){
        setGattAndFile(cxt, gatt, null, true, otaFileName);
    }

    /**
     * 设置当前安卓手机连接的Gatt 和 准备OTA升级的包
     * 本地文件
     * @param cxt 上下文
     * @param gatt 当前手机连接的设备
     * @param file 文件
     */
    public void setGattAndFile(Context cxt, BluetoothGatt gatt, File file) {
        setGattAndFile(cxt, gatt, file, false, null);
    }


    /**
     * 设置当前安卓手机连接的Gatt 和 准备OTA升级的包
     * @param cxt 上下文
     * @param gatt 当前手机连接的设备
     * @param file 本地文件
     * @param isAssetsFile 是否读取assets 文件夹
     * @param fileName assets 中的文件名称
     */
    private void setGattAndFile(Context cxt,BluetoothGatt gatt,File file,boolean isAssetsFile,String fileName) {
        // Without a callback nothing is loaded, nothing is reported and no state is stored.
        if (otaCallback == null) {
            Log.e(TAG, "setGattAndFile: 请先设置otaCallback回调");
            return;
        }
        OtaFileInfo otaFileInfo = new OtaFileInfo();//创建有效的ota文件信息
        Uri uri = null;
        if (!isAssetsFile) {
            // A local file is turned into a file Uri so it goes through the same ContentResolver
            // path as other non-asset sources; fileName stays null here.
            uri = Uri.fromFile(file);
        }
        boolean fileOk = otaFileInfo.setFileBuffer(cxt, isAssetsFile, fileName, uri);
        if (fileOk) {
            otaCallback.fileReady(gatt ,true);//准备OTA升级的数据包已OK
        } else {
            if (otaCallback != null) {
                otaCallback.fileReady(gatt ,false);//准备OTA升级的数据包出错了
            }
            return;
        }
        // On a file failure this point is never reached, so gattReady is reported only for a
        // package that parsed.
        if (!checkGattServices(gatt)) {
            return;
        }

        GattOtaInfo gattOtaInfo = new GattOtaInfo();
        // The block count comes from header bytes 7 and 6 of the stripped package; its nBlocks
        // field is later the total used for progress.
        OtaFileBlockInfo otaFileBlockInfo = new OtaFileBlockInfo(ConversionUitl.buildUint16(otaFileInfo.getFileBuffer()[7], otaFileInfo.getFileBuffer()[6]));
        gattOtaInfo.otaFileInfo = otaFileInfo;
        gattOtaInfo.otaFileBlockInfo = otaFileBlockInfo;
        gattOtaInfoMap.put(gatt, gattOtaInfo);

        //接下来应该发送GET“设备版本号”给设备
        sendGetVersion(gatt);
    }

    //收到数据公告成功(在写特征值方法中调用)
    public void writeBlockSuccessCallBack(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Writes to any other characteristic, including the identify one, are ignored here.
        if (!BluetoothLeOtaHelper.UUID_BLOCK.toString().equals(characteristic.getUuid().toString())) return;
        // Only unacknowledged writes count; any other status or write type passes 2 to
        // setBlockIndex instead of 1.
        if (status == BluetoothGatt.GATT_SUCCESS
                && characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE ) {
            gattOtaInfoMap.get(gatt).setBlockIndex(1);

            // The block index is read from the first two bytes of the value just written.
            int currentIndex = (int) ConversionUitl.buildUint16(characteristic.getValue()[1], characteristic.getValue()[0]);
            if (currentIndex % 50 == 0) {
                Log.e(TAG, "onCharacteristicWrite 已发送 nBlocks ：" + currentIndex);
            }
            // Integer division truncates before Math.round, e.g. index 199 of 400 blocks gives
            // 19900 / 400 = 49, and the last index 399 would give 99, which the next check lifts
            // to 100.
            int rate = Math.round((currentIndex * 100 / gattOtaInfoMap.get(gatt).otaFileBlockInfo.nBlocks));
            if (currentIndex == gattOtaInfoMap.get(gatt).otaFileBlockInfo.nBlocks-1) {
                rate = 100;
            }
            if (otaCallback != null) {
                otaCallback.otaProgress(gatt, rate);
            }


            // Reaching index nBlocks - 1 is what reports the transfer as finished; no other path
            // calls otaFinish.
            if (currentIndex == gattOtaInfoMap.get(gatt).otaFileBlockInfo.nBlocks-1) {//发送完成之后，不一定升级成功，要检验，后续处理
                Log.e(TAG, "===发送完成发送完成!");
                if (otaCallback != null) {
                    otaCallback.otaFinish(gatt,true);
                }
            }
        } else {
            gattOtaInfoMap.get(gatt).setBlockIndex(2);
        }
    }

    //开始OTA升级
    public void startOta(BluetoothGatt gatt) {
        // The header is only sent, and its write result is logged without reaching the callback.
        sendCheckBin(gatt);
    }

    //接收数据
    public void receiveData(BluetoothGatt gatt, String uuid,byte[] value) {
        if (UUID_IDENTFY.toString().equals(uuid)) {
            // Replies on the identify characteristic are treated as version replies to
            // sendGetVersion.
            checkVersion(gatt,value);
        } else if (UUID_BLOCK.toString().equals(uuid)) {
            gattOtaInfoMap.get(gatt).analysisOTAReceivedData(gatt,this,otaCallback,value);
        }
    }

    //移除gatt
    public void removeGatt(BluetoothGatt gatt) {
        // After removal, block writes or notifications for this gatt find no entry.
        gattOtaInfoMap.remove(gatt);
    }


    //发送版本号读取命令
    private void sendGetVersion(BluetoothGatt gatt) {
        //写uuid -> f000ffc1
        byte[] values = new byte[]{0x00};
         // The single byte 0x00 is the version request; the reply arrives as a notification that
         // receiveData sends to checkVersion.
         writeOTAIdentfy(gatt,values);
    }

    private void checkVersion(BluetoothGatt gatt, byte[]value) {
        Log.e(TAG, "===收到版本号数据");
        //分析设备版本号和升级文件版本号，判断是否可以升级
        String[] deviceVersion = analysisDeviceVersion(value);
        Log.e(TAG, "===onNotifyData:版本号: " + Arrays.toString(deviceVersion));
        // The file info comes from the entry stored by setGattAndFile, so a reply for an
        // unregistered gatt cannot be checked.
        boolean canOta = contrastVersion(deviceVersion, gattOtaInfoMap.get(gatt).otaFileInfo);
        if (otaCallback != null) {
            otaCallback.versionCanOta(gatt,canOta);
        }
    }

    //对比升级包版本号
    private boolean contrastVersion(String[] deviceVersion,OtaFileInfo fileInfo) {
        //版本号比对，设备版本号[]
        if (deviceVersion == null) {
            Log.e(TAG, "===设备版本号未获取");
            return false;
        }
        //0非升级包 1 BB升级包 2 SS升级包
        if (!fileInfo.isOtaFile()) {
            Log.e(TAG, "===文件版本号未获取");
            return false;
        } else {
            // Type 2 packages only need a ROM version that differs from the device's; other
            // packages need a different version but the same ROM version.
            if (fileInfo.getType() == 2) {
                //全量升级，ROM版本号不能相同
                if (fileInfo.getRomVersion().equals(deviceVersion[1])) {
                    Log.e(TAG, "===全量升级，ROM版本号不能相同");
                    return false;
                }
            } else {
                //部分升级，版本号不能相同
                if (fileInfo.getVersion().equals(deviceVersion[0])) {
                    Log.e(TAG, "===部分升级，版本号不能相同");
                    return false;
                }
                //部分升级，ROM版本号必须相同
                if (!fileInfo.getRomVersion().equals(deviceVersion[1])) {
                    Log.e(TAG, "===部分升级，ROM版本号必须相同");
                    return false;
                }
            }
        }
        return true;
    }

    //分析设备的版本号
    private String[] analysisDeviceVersion(byte[] value) {
        String[] deviceVersion = new String[2];//版本号，ROM版本号
        StringBuilder sb = new StringBuilder(value.length);
        // Bytes 1 then 0 form the version, e.g. 0x00 then 0x03 give "0003"; bytes 9 then 8 form
        // the ROM version only when the reply is exactly 10 bytes.
        sb.append(String.format("%02X", value[1]));
        sb.append(String.format("%02X", value[0]));
        Log.e(TAG, sb.toString());
        deviceVersion[0] = sb.toString();

        StringBuilder sb2 = new StringBuilder(value.length);
        Log.e(TAG, String.valueOf(value.length));
        if (value.length == 10) {
            sb2.append(String.format("%02X", value[9]));
            sb2.append(String.format("%02X", value[8]));
        } else {
            // Replies of any other length get ROM version "FFFF", which the file's ROM version is
            // then compared against.
            sb2.append("FFFF");
        }

        deviceVersion[1] = sb2.toString();
        Log.e(TAG, "设备版本号：" + deviceVersion[0] + ",设备ROM版本号：" + deviceVersion[1]);
        return deviceVersion;
    }



    /**
     * 发送校验BIN指令
     */
    private void sendCheckBin(BluetoothGatt gatt){

        OtaFileInfo otaFileInfo = gattOtaInfoMap.get(gatt).otaFileInfo;
        //开始发送校验BIN
        Log.e(TAG, "===sendCheckBin: 发送校验BIN数据");

        //根据升级包文件的实际数据，提取有用数据。 0x00 - 0x0F [16]
        byte[]headData = new byte[16];
        // These 16 bytes are the same header setFileInfo parsed, sent unchanged to the identify
        // characteristic.
        System.arraycopy(otaFileInfo.getFileBuffer(), 0, headData, 0x0, 16);

        StringBuilder hexStringBuffer = new StringBuilder(16);
        for (int i = 0; i < headData.length; i++) {
            hexStringBuffer.append(String.format("%02x ",headData[i]));
        }
        Log.e(TAG,"===BIN校验 data: ffc1 " + hexStringBuffer.toString());

        boolean isSuccess = writeOTAIdentfy(gatt, headData);
        if(isSuccess){
            Log.e(TAG, "===发送BIN校验成功");
        }else {
            Log.e(TAG, "===发送BIN校验失败");
        }

    }

    //设置Characteristic通知
    private boolean setCharacteristicNotification(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, boolean enabled) {
        Log.e(TAG, "====write" +
                "  setCharacteristicNotification characteristic:" + characteristic.getUuid() + ", enabled:" + enabled);
        Log.e(TAG, characteristic.getUuid().toString());
        gatt.setCharacteristicNotification(characteristic, enabled);

        // The descriptor with UUID 00002902 is the standard client configuration descriptor;
        // enabling notifications also needs this write, not only the local
        // setCharacteristicNotification call.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (enabled){
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result only says whether Android started the write, not whether the device
            // accepted it.
            return gatt.writeDescriptor(descriptor);
        } else{
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
    }

    //写特征值(写成功的时候，在写特征值回调方法中，调用下面的方法 {@link #writeBlockSuccessCallBack})
    private boolean writeOTAIdentfy(BluetoothGatt gatt,byte[] values){
        if (gatt == null) {
            return false;
        }
        BluetoothGattService  mBluetoothGattService = gatt.getService(UUID_OTA_SERVICE);
        if (null == mBluetoothGattService) {
            Log.e(TAG,"get service fail");
            return false;
        }
        BluetoothGattCharacteristic mBluetoothGattCharateristic = mBluetoothGattService.getCharacteristic(UUID_IDENTFY);
        if(null == mBluetoothGattCharateristic){
            Log.e(TAG, "mBluetoothGattCharateristic is null");
            return false;
        }
        // Every write through this method is unacknowledged, so writeBlockSuccessCallBack sees
        // WRITE_TYPE_NO_RESPONSE when this characteristic is written.
        mBluetoothGattCharateristic.setWriteType(
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mBluetoothGattCharateristic.setValue(values);
        boolean sendSuccess = false;
        // Up to nine attempts, sleeping 100 to 900 ms after each failure, so a call can block the
        // caller for about 4.5 s before returning false.
        for(int i = 1;i<10;i++){
            if(gatt.writeCharacteristic(mBluetoothGattCharateristic)){
                sendSuccess = true;
                break;
            }else{
                Log.e(TAG, "false write 5 i:"+i);
                try {
                    Thread.sleep(i*100);
                } catch (Exception ignored) {
                }
            }
        }

        return sendSuccess;
    }

    //设置升级数据通道通知
    private boolean setBlockCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic bluetoothGattCharateristic) {
        // Up to four attempts with sleeps of 100 to 400 ms after each failure; a false return,
        // such as while an earlier GATT request is still pending, is retried.
        for(int i = 1;i<5;i++){
            if(setCharacteristicNotification(gatt,bluetoothGattCharateristic, true)){
                Log.e(TAG,"setCharacteristicNotification(" + bluetoothGattCharateristic.getUuid().toString()+ ") secc ,index : " + i);
                return true;
            }else{
                try {
                    Thread.sleep(i*100);
                } catch (Exception ignored) {
                }
                Log.e(TAG,"setCharacteristicNotification(" + bluetoothGattCharateristic.getUuid().toString()+ ") false ,index : " + i);
            }
        }
        return false;
    }


    private boolean checkGattServices(BluetoothGatt gatt) {
        int indexFound = 0;

        // The list comes from the last service discovery, so discovery must have finished before
        // setGattAndFile is called.
        List<BluetoothGattService> services =  gatt.getServices();
        if (services == null) {
            Log.e(TAG,"升级所需特征值没找到");
            return false;
        }

        for (BluetoothGattService gattService : services) {
            List<BluetoothGattCharacteristic> bluetoothGattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic bluetoothGattCharateristic : bluetoothGattCharacteristics) {
                if (bluetoothGattCharateristic.getUuid().toString().equals(UUID_IDENTFY.toString())) {
                    indexFound++;
                    Log.e(TAG,"find one");
                    // Notifications are enabled for each match as it is found, even if the final
                    // count later fails.
                    setBlockCharacteristicNotification(gatt,bluetoothGattCharateristic);
                }else if(bluetoothGattCharateristic.getUuid().toString().equals(UUID_BLOCK.toString())){
                    indexFound++;
                    Log.e(TAG,"find two");
                    setBlockCharacteristicNotification(gatt,bluetoothGattCharateristic);
                }
            }
        }
        // Exactly two matches are required across all services; a characteristic found twice, or
        // only one of the two, fails the check.
        if (indexFound != 2) {
            Log.e(TAG,"升级所需特征值没找到");
            if (otaCallback != null) {
                otaCallback.gattReady(gatt,false);
            }
            return false;
        }
        if (otaCallback != null) {
            otaCallback.gattReady(gatt,true);
        }
        return true;

    }


}
