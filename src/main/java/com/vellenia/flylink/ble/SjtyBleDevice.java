/*
 * Represents one BLE light on top of BaseDevice, with PresetInfoBean as its device info type. The
 * device name is fixed at construction and chooses which service, write and notify UUID strings
 * are reported. setColorTemp, setRGB and setSpecial each build a command string field by field and
 * pass it to the inherited sendCommand. Incoming data is only logged. version, alias and the
 * checked flag are plain mutable state that the commands do not read.
 */
package com.vellenia.flylink.ble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.flylink.Constant;
import com.vellenia.flylink.bean.PresetInfoBean;

@SuppressWarnings({"unused"})
public class SjtyBleDevice extends BaseDevice<PresetInfoBean> {
    private final String deviceName;
    private final String macAddress;
    //升级版本
    private int version;
    private String alias;
    private boolean deviceIsChecked;

    // Sets the inherited requestMtu and isSjtyDevice right after super(...), so these values hold
    // once the base constructor has finished. deviceName must be non-null, because every UUID
    // getter calls deviceName.equals.
    public SjtyBleDevice(Application appContext, BluetoothGatt gatt, String deviceName, String macAddress) {
        super(appContext, gatt);
        requestMtu = 180;
        isSjtyDevice = false;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        deviceIsChecked = false;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDeviceIsChecked() {
        return deviceIsChecked;
    }

    public void setDeviceIsChecked(boolean deviceIsChecked) {
        this.deviceIsChecked = deviceIsChecked;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public PresetInfoBean getDeviceInfo() {
        return deviceInfo;
    }

    // Returns a new bean with every int at 0 and name null; nothing in this class fills it from
    // device data.
    @Override
    protected PresetInfoBean initDeviceInfo() {
        return new PresetInfoBean();
    }

    // Matches deviceName with exact, case-sensitive String.equals. SCAN_NAME1 has its own UUID.
    // SCAN_NAME2 through SCAN_NAME5 share the ae00 UUID, written in upper or lower case. Any other
    // name yields an empty string.
    @Override
    public String getServiceUUID() {
        if (deviceName.equals(Constant.SCAN_NAME1)) {
            return "19200D0C-0B0A-0908-0706-050403020100";
        } else if (deviceName.equals(Constant.SCAN_NAME2)) {
            return "0000AE00-0000-1000-8000-00805f9b34fb";
        } else if (deviceName.equals(Constant.SCAN_NAME3) ||
                deviceName.equals(Constant.SCAN_NAME4) ||
                deviceName.equals(Constant.SCAN_NAME5)) {
            return "0000ae00-0000-1000-8000-00805f9b34fb";
        } else {
            return "";
        }
    }

    // Follows the same name branches as getServiceUUID: the ae01 value for SCAN_NAME2 through
    // SCAN_NAME5, and an empty string for unmatched names.
    @Override
    public String getWriteUUID() {
        if (deviceName.equals(Constant.SCAN_NAME1)) {
            return "19210D0C-0B0A-0908-0706-050403020100";
        } else if (deviceName.equals(Constant.SCAN_NAME2)) {
            return "0000AE01-0000-1000-8000-00805f9b34fb";
        } else if (deviceName.equals(Constant.SCAN_NAME3) ||
                deviceName.equals(Constant.SCAN_NAME4) ||
                deviceName.equals(Constant.SCAN_NAME5)) {
            return "0000ae01-0000-1000-8000-00805f9b34fb";
        } else {
            return "";
        }
    }

    // Same branches again, returning ae02 for SCAN_NAME2 through SCAN_NAME5. For SCAN_NAME1 it
    // returns the same string as getWriteUUID.
    @Override
    public String getNotifyUUID() {
        if (deviceName.equals(Constant.SCAN_NAME1)) {
            return "19210D0C-0B0A-0908-0706-050403020100";
        } else if (deviceName.equals(Constant.SCAN_NAME2)) {
            return "0000AE02-0000-1000-8000-00805f9b34fb";
        } else if (deviceName.equals(Constant.SCAN_NAME3) ||
                deviceName.equals(Constant.SCAN_NAME4) ||
                deviceName.equals(Constant.SCAN_NAME5)) {
            return "0000ae02-0000-1000-8000-00805f9b34fb";
        } else {
            return "";
        }
    }

    // Logs each payload as hex and returns false for any uuid, data or gatt; the bytes are not
    // parsed and deviceInfo is not updated.
    @Override
    public boolean analysisData(String uuid, byte[] data, BluetoothGatt gatt) {
        Log.i("SjtyBleDevice", "读取内容：" + StringHexUtils.Bytes2HexString(data));
        return false;
    }

    // Appends, in this order: mode "01", brightness, a two-byte colorTempNumk, colorTempGm, the
    // literal speed "ff", and an update flag of 0. The append order, not the parameter order, sets
    // the layout: brightness is written before colorTempNumk although it is passed second.
    public void setColorTemp(int colorTempNumk, int brightness, int colorTempGm, boolean response) {
        StringBuffer buffer = new StringBuffer();
        //颜色模式
        buffer.append("01");
        //亮度
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(brightness));
        //色温值
        buffer.append(StringHexUtils.ten2SixteenOfTwoByte(colorTempNumk));
        //绿粉值
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(colorTempGm));
        //速度
        buffer.append("ff");
        //是否更新
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(0));

        // The log line comes after sendCommand, so it appears only if sending returns normally.
        sendCommand(buffer.toString());
        Log.i("测试", "发送色温：" + "cct:" + colorTempNumk + ", 亮度:" + brightness + ", colorTempGm:" + colorTempGm);
    }

    // Appends mode "04", then brightness, red, green and blue, a speed of 255 and an update flag
    // of 0, each through the one-byte helper.
    public void setRGB(int brightness, int red, int green, int blue, boolean response) {
        StringBuffer buffer = new StringBuffer();
        //颜色模式
        buffer.append("04");
        //亮度
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(brightness));
        //r值
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(red));
        //g值
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(green));
        //b值
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(blue));
        //速度
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(255));
        //是否更新
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(0));

        sendCommand(buffer.toString());
        Log.i("测试", "发送色轮" + " brightness:" + brightness + ", r:" + red + ", g:" + green + ", b:" + blue);
    }

    // Appends mode "05", specialId, brightness, a two-byte colorTempNumkc, speedValue and an
    // update flag of 0. Unlike the other two commands, the speed field here comes from the caller
    // instead of a fixed value.
    public void setSpecial(int specialId, int brightness, int colorTempNumkc, int speedValue, boolean response) {
        StringBuffer buffer = new StringBuffer();
        //颜色模式
        buffer.append("05");
        //目标特效
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(specialId));
        //亮度
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(brightness));
        //色温
        buffer.append(StringHexUtils.ten2SixteenOfTwoByte(colorTempNumkc));
        //速度
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(speedValue));
        //是否更新
        buffer.append(StringHexUtils.ten2SixteenOfOneByte(0));

        sendCommand(buffer.toString());
        Log.i("测试", "发送特效" + " specialId:" + specialId + ", brightness:" + brightness + ", colorTempNumkc:" + colorTempNumkc + ", speed:" + speedValue);
    }
}
