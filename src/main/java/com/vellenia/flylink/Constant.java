/*
 * Holds public, static, non-final values shared across the app. These are five device name
 * strings, two category tags, and lists of lights, connected devices and connected groups.
 */
package com.vellenia.flylink;

import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.bean.Light;
import com.vellenia.flylink.ble.SjtyBleDevice;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    public static String SCAN_NAME1 = "Cs_Ble_Mesh";
    public static String SCAN_NAME2 = "Fly link";
    public static String SCAN_NAME3 = "lbf30b";
    public static String SCAN_NAME4 = "lbf50b";
    public static String SCAN_NAME5 = "lbf50b pro";
    //类别
    public static String LIGHT_CONTROL = "LIGHT_CONTROL";
    public static String DEVICE_MANAGER = "DEVICE_MANAGER";


    /**
     * Plain unsynchronized ArrayLists shared by every caller, so any change is visible app-wide.
     */
    public static List<Light> mLightList = new ArrayList<>();

    public static List<SjtyBleDevice> connectedDevices = new ArrayList<>();
    public static List<GroupInfoBean> connectedGroup = new ArrayList<>();

}
