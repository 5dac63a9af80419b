/*
 * Hosts the app's two main tabs, a device list and a light control page, and drives Bluetooth
 * scanning and connecting for both. Scan results collect in devicesList. A tap in the scan dialog
 * or a group choice fills connectingList, and a main-thread handler connects the head of that
 * queue two seconds later, with backConnectCount deciding whether a failure is retried. Each
 * success goes through connected(), which adds the device to Constant.connectedDevices and the
 * connected-device bus and then schedules the next queued device. checkPermissionType records what
 * started a prerequisite check, so checkPrerequisiteCompletioned knows whether to scan, open the
 * scan dialog first, or do nothing. Bluetooth turning off clears every shared list, and turning it
 * on queues the devices of each remembered group.
 */
package com.vellenia.flylink.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.hjq.permissions.OnPermissionCallback;
import com.jieli.OtaPresenter2;
import com.jieli.otasdk.model.DeviceConnection;
import com.vellenia.blelibrary.IBleCheck;
import com.vellenia.blelibrary.core.BleManager2;
import com.vellenia.blelibrary.core.DeviceConnectedBus2;
import com.vellenia.blelibrary.core.callbak.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.flylink.App;
import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.AliasBean;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.bean.Light;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.databinding.ActivityMainBinding;
import com.vellenia.flylink.ui.dialog.ScanDeviceBottomDialog;
import com.vellenia.flylink.ui.fragment.DeviceManagerFragment;
import com.vellenia.flylink.ui.fragment.LightControlFragment;
import com.vellenia.flylink.ui.ota.OtaActivity;
import com.vellenia.flylink.utils.DialogUtils;
import com.vellenia.flylink.utils.DisplayUtils;
import com.vellenia.flylink.utils.ReadJsonThread;
import com.vellenia.flylink.utils.SPUtils;
import com.vellenia.util.PermissionsUtil;
import com.vellenia.util.dialog.DialogPyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements IBleCheck so that the prerequisite and permission flow calls back into
 * checkPrerequisiteCompletioned, getActivity, getOnPermissionCallback and the forwarded
 * onActivityResult.
 */
public class MainActivity extends BaseActivity implements IBleCheck {
    //中间按钮的电源状态:1 开 2 关
    private int centerType = 1;
    /**
     * Message code for the delayed connect. handlerConnectDevice removes any pending one before
     * posting, so at most one connect waits in the queue at a time.
     */
    private final int Handler_CONNECT_DEVICE = 999;
    /**
     * Retry counter for connect failures: the failure callbacks retry while it is below 2. A
     * single device tapped in the scan dialog starts at 0 and gets two retries (0 to 1, 1 to 2,
     * then the third failure gives up). Groups and the reconnect after Bluetooth turns on start at
     * 2, so they get none.
     */
    private int backConnectCount;
    /**
     * Bound to the main looper, so the queued connect and the UI updates that follow from it run
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == Handler_CONNECT_DEVICE) {
                // Reads the head of connectingList without removing it. The entry leaves the queue
                // only through connected() or removeConnecting(), so a retry connects the same
                // device again.
                if(!connectingList.isEmpty()) {
                    DeviceInfoBean bean = connectingList.get(0);
                    Log.i(TAG, "连接时的名称: " + bean.getName());
                    // 连接Ota
                    if(!bean.getName().equals(Constant.SCAN_NAME2)) {
                        // Names other than SCAN_NAME2 also connect through OtaPresenter2. The
                        // BleManager2 connect below runs for every name.
                        jlOtaConnect(bean.getMacAddress());
                    }
                    //sjty
                    getBleManager().connectDevice(bean.getMacAddress());
                }
            }
        }
    };

    /**
     * Debounces connects: a second call within two seconds pushes the pending attempt back instead
     * of adding another one.
     */
    private void handlerConnectDevice() {
        mHandler.removeMessages(Handler_CONNECT_DEVICE);
        mHandler.sendEmptyMessageDelayed(Handler_CONNECT_DEVICE,2000);
    }

    /**
     * Stores both fragments under the keys that initFragment reads back on recreation, so the
     * restored instances are reused and no new ones are added.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (deviceManagerFragment != null) {
            getSupportFragmentManager().putFragment(outState, "deviceManagerFragment", deviceManagerFragment);
        }
        if (lightControlFragment != null) {
            getSupportFragmentManager().putFragment(outState, "lightControlFragment", lightControlFragment);
        }
    }

    String TAG = "测试";
    private DeviceManagerFragment deviceManagerFragment;
    private LightControlFragment lightControlFragment;
    private boolean isDeviceFragment;//当前是否是设备fragment
    private ActivityMainBinding binding;
    /**
     * Non-null while a loading dialog is up. onResume checks this to skip its prerequisite check
     * while a connect is running.
     */
    private Dialog loadingDialog;
    private boolean isFirstComing;//为了跳转回来到onresume是第二次操作
    private boolean isShowPy;//没有同意隐私协议不会进行权限请求
    //用于进行二次连接
    private List<DeviceInfoBean> connectingList = new ArrayList<>();

    //客户端操作类型 0 用户同意隐私协议 1显示扫描框获取手机设备 2 用户点击了分组
    private int checkPermissionType;
    /**
     * Cached BleManager2. Null means getBleManager has not registered the callback yet, so its
     * next call fetches the instance and registers again.
     */
    private BleManager2 bleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // initFragment must run before initView, because initView calls changestatus, which
        // dereferences both fragments.
        initFragment(savedInstanceState);
        // The connected devices and groups are static lists on Constant, so each new activity
        // starts from empty ones.
        Constant.connectedDevices.clear();
        Constant.connectedGroup.clear();
        //初始化回连次数
        backConnectCount = 0;
        loadJson();
        initView();
        // Both flags stay false until the privacy dialog is accepted, which keeps onResume from
        // starting a permission check before then.
        isShowPy = false;
        isFirstComing = false;
        // The privacy dialog gates all Bluetooth work. sure marks it accepted and, if permissions
        // are already granted, runs the first check with type 0. cancel closes the activity.
        DialogPyUtil.showPy(this, new DialogPyUtil.IPyCallback() {
            @Override
            public void sure() {
                isShowPy = true;
                if(isGranted()) {
                    // Makes the next onResume skip its own check, since this call already runs
                    // one.
                    isFirstComing = true;
                    Log.i(TAG, "sure: ---------------");
                    checkPermissionType = 0;
                    checkPrerequisite();
                }
            }

            @Override
            public void cancel() {
                finish();
            }
        }, new DialogPyUtil.ISeeContent() {
            @Override
            public void goAgreement() {
                Intent intent = new Intent(MainActivity.this, TextActivity.class);
                intent.putExtra("isPolicy",false);
                startActivity(intent);
            }

            @Override
            public void goPrivacy() {
                Intent intent = new Intent(MainActivity.this, TextActivity.class);
                intent.putExtra("isPolicy",true);
                startActivity(intent);
            }
        });
    }

    private void loadJson() {
        // Clears the shared light list and refills it from a ReadJsonThread. Only the first of the
        // two lists read is kept, and a failure leaves the list empty.
        Constant.mLightList.clear();
        new ReadJsonThread(MainActivity.this, new ReadJsonThread.OnReadModeListener() {
            @Override
            public void onReadModeSuccess(List<Light> mLight1List, List<Light> mLight2List) {
                Constant.mLightList.addAll(mLight1List);
            }

            @Override
            public void onReadModeFailed(Exception exception) {
            }
        }).start();
    }

    private void initView() {
        // Starts on the device tab. The center button scans on the device tab and toggles power on
        // the light tab.
        changestatus(true);
        //设备页
        binding.ivDeviceManager.setOnClickListener(v -> changestatus(true));
        //灯光页
        binding.ivLightControl.setOnClickListener(v -> changestatus(false));
        //中间按钮点击
        binding.ivCenter.setOnClickListener(v -> {
            //是在设备页，需要进行扫描
            if(isDeviceFragment) {
                // Type 1 makes checkPrerequisiteCompletioned rebuild devicesList and open the scan
                // dialog once the check passes.
                checkPermissionType = 1;
                if(isGranted()) {
                    showScanDeviceDialog();
                }else {
                    checkPrerequisite();
                }
            }else {//在灯光操作页，进行开关灯操作
                if (lightControlFragment != null) {
                    //开灯 关灯操作
                    if(centerType == 1) {
                        // Taps alternate: centerType 1 leads to ctrlBrightness(false) and becomes
                        // 2, and centerType 2 leads to ctrlBrightness(true) and becomes 1.
                        centerType = 2;
                        lightControlFragment.ctrlBrightness(false);
                    }else {
                        centerType = 1;
                        lightControlFragment.ctrlBrightness(true);
                    }
                }
            }
        });
    }

    /**
     * Switches tabs: sets the selected state of both tab buttons and the center icon, refreshes
     * the chosen fragment's connected devices, then shows only that fragment. Both fragments must
     * be non-null when this runs.
     */
    private void changestatus(boolean isDeviceFragment) {
        this.isDeviceFragment = isDeviceFragment;
        binding.ivDeviceManager.setSelected(isDeviceFragment);
        binding.ivLightControl.setSelected(!isDeviceFragment);
        if(isDeviceFragment) {
            // Only the device tab resets the center background. On the light tab it keeps whatever
            // color changePower last set.
            binding.ivCenter.setBackgroundColor(ContextCompat.getColor(this,R.color.btn_light));
        }
        binding.ivCenter.setImageResource(isDeviceFragment?R.drawable.baseline_search_24:R.drawable.baseline_power_settings_new_24);
        if(isDeviceFragment) {
            deviceManagerFragment.refreshConnectedDevices();
            showFragment(deviceManagerFragment);
            // The device tab always uses a white status bar. On the light tab the color is left to
            // changeStateBar.
            changeColor(Color.WHITE);
        }else {
            lightControlFragment.refreshConnectedDevices();
            showFragment(lightControlFragment);
        }
    }

    /**
     * Hides every existing fragment in the same transaction that shows the target, so only the
     * target stays visible. commitAllowingStateLoss lets this run even after the state has been
     * saved.
     */
    private void showFragment(Fragment fragment) {
        if(fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideAllFragment(transaction);
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        if(deviceManagerFragment != null) {
            transaction.hide(deviceManagerFragment);
        }
        if(lightControlFragment != null) {
            transaction.hide(lightControlFragment);
        }
    }

    /**
     * Creates or restores the two tab fragments and attaches their callbacks to this activity.
     * Both live in the same container and are switched by hiding.
     */
    private void initFragment(Bundle savedInstanceState) {
        int status = getStatusBarHeight();
        // Top offset given to both fragments: the status bar height plus 10 dp.
        status = status+ DisplayUtils.dp2px(10);
        // Callbacks from the device page: connect a group, disconnect one device, and refresh
        // lists.
        DeviceManagerFragment.HandlerData handlerData = new DeviceManagerFragment.HandlerData() {
            /**
             * 点击分组连接与已经连接有重复，需要取差集，再去连接
             * 没有扫描到设备时进行提示
             */
            @Override
            public boolean connectGroup(GroupInfoBean groupInfoBean) {
                // Returns false when nothing will be connected: prerequisites not ready, nothing
                // scanned, no group member in range, or permissions missing. Returns true once the
                // group is recorded in Constant.connectedGroup, either because connecting started
                // or because every member is already connected.
                showLoadingDialog();
                checkPermissionType = 2;
                // Type 2 keeps checkPrerequisiteCompletioned from scanning or opening the dialog.
                // Any result other than 0 ends the connect here.
                int checkState = checkPrerequisite();
                boolean isGetPrerequisite = checkState == 0;
                if(!isGetPrerequisite) {
                    dismissLoadingDialog();
                    Log.i(TAG, "connectGroup: 没有权限");
                    return false;
                }
                //是否扫描到设备,没有扫描到设备不进行点击操作
                if(devicesList.isEmpty()) {
                    Log.i(TAG, "connectGroup: 没有扫描到设备");
                    toast("无可连接的设备\n请确认您的设备在可控范围内");
                    dismissLoadingDialog();
                    return false;
                }
                //已经连接的第一次为空
                List<DeviceInfoBean> result = new ArrayList<>();
                //初始化全部进行链接
                if(Constant.connectedDevices.isEmpty()) {
                    result.addAll(groupInfoBean.getDevices());
                }else { //第二次时，筛选掉已经连接的
                    // Set difference by MAC. The inner loop breaks on a match, and a group device
                    // is added only when it reaches the last connected entry without matching.
                    // Example: group {A, B, C} with B connected gives {A, C}.
                    for(DeviceInfoBean groupDevice :groupInfoBean.getDevices()) {
                        for (int i = 0;i < Constant.connectedDevices.size();i++) {
                            SjtyBleDevice connectedDevice = Constant.connectedDevices.get(i);
                            //如果还有没有连接的在添加
                            if(!groupDevice.getMacAddress().equals(connectedDevice.getMacAddress())) {
                                //如果当前设备已上所有重复，且不是其中一个重复说明还没连接
                                if(i == Constant.connectedDevices.size() - 1) {
                                    result.add(groupDevice);
                                }
                            }else break;
                        }
                    }
                    //如果差集中的全部设备已经连接
                    if(result.isEmpty()) {
                        dismissLoadingDialog();
                        //需要连接的设备已经被连接
                        Constant.connectedGroup.add(groupInfoBean);
                        Log.i(TAG, "connectGroup: 需要连接的设备已经被连接");
                        return true;
                    }
                }
                //过滤出存在的设备
                List<DeviceInfoBean> result2 = new ArrayList<>();
                // Keeps only devices present in the current scan results. Continuing the example,
                // if only A was scanned, the queue becomes {A}.
                for(DeviceInfoBean reDevice : result) {
                    for(DeviceInfoBean scannedDevice : devicesList) {
                        if(reDevice.getMacAddress().equals(scannedDevice.getMacAddress())) {
                            result2.add(reDevice);
                            break;
                        }
                    }
                }

                //清空上次连接数据
                connectingList.clear();
                //连接这些设备
                if(result2.isEmpty()) {
                    dismissLoadingDialog();
                    Log.i(TAG, "connectGroup: 没有可以连接的设备");
                    toast("无可连接的设备\n请确认您的设备在可控范围内");
                    return false;
                }
                //需要获取权限
                if(!isGranted()) {
                    dismissLoadingDialog();
                    Log.i(TAG, "connectGroup: 没有权限");
                    return false;
                }
                Log.i(TAG, "点击分组进行连接: "+result2.size());
                connectingList.addAll(result2);
                // A value of 2 disables retries for group members, so a failing member is dropped
                // and the queue moves on.
                backConnectCount = 2;
                handlerConnectDevice();
                //将当前分组存入分组集合
                Constant.connectedGroup.add(groupInfoBean);
                Log.i(TAG, "connectGroup: 操作连接");
                return true;
            }

            @Override
            public void disconnectDevice(BluetoothGatt bluetoothGatt) {
                disconnectGatt(bluetoothGatt);
            }

            // With isAdd true, refreshes the light page's device list. With false, copies each
            // connected device's alias onto the matching scan entry and redraws the scan dialog,
            // and does nothing when either list is empty.
            @Override
            public void refreshList(boolean isAdd) {
                //增加设备，刷新灯光操作页
                if(isAdd) {
                    if(lightControlFragment!= null) {
                        lightControlFragment.refreshConnectedDevices();
                    }
                }else {//减少设备，刷新扫描列表
                    if(!Constant.connectedDevices.isEmpty()&&!devicesList.isEmpty()) {
                        for (SjtyBleDevice box : Constant.connectedDevices) {
                            for (DeviceInfoBean bean : devicesList) {
                                if (bean.getMacAddress().equals(box.getMacAddress())) {
                                    bean.setAlias(box.getAlias());
                                }
                            }
                        }
                        scanDialogRefresh(false);
                    }
                }
            }
        };

        // Callbacks from the light page: jump back to the device tab, sync the power button with
        // the lights' state, and recolor the status bar.
        LightControlFragment.LightCtrlHandler handle = new LightControlFragment.LightCtrlHandler() {
            @Override
            public void moreLightCtrlClick() {
                changestatus(true);
            }

            @Override
            public void changePower(boolean close) {
                // 1 means off: the button then turns the lights on and shows the dark background.
                centerType = close?1:2;
                // Example: close true gives centerType 1 and the btn_dark background. close false
                // gives 2 and btn_light.
                binding.ivCenter.setBackgroundColor(ContextCompat.getColor(MainActivity.this,centerType == 1?R.color.btn_dark:R.color.btn_light));
            }

            @Override
            public void changeStateBar(boolean colorWheel) {
                // The color wheel gets its own status bar color. Anything else gets white.
                changeColor(colorWheel?Color.parseColor("#e4e5e0"):Color.WHITE);
            }
        };
        // On recreation the saved fragments are looked up by key, and only their callbacks are
        // reattached, since the handler objects above belong to this new activity instance.
        if (savedInstanceState != null) {
            deviceManagerFragment = (DeviceManagerFragment) getSupportFragmentManager().getFragment(savedInstanceState, "deviceManagerFragment");
            if (deviceManagerFragment != null) {
                deviceManagerFragment.setHandlerData(handlerData);
            }
        } else if (deviceManagerFragment == null) {
            // First launch: each fragment is created with the offset and its handler and added to
            // R.id.fragment. Which one is visible is decided later by changestatus.
            deviceManagerFragment = DeviceManagerFragment.newInstance(status, handlerData);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, deviceManagerFragment);
            transaction.commit();
        }
        if (savedInstanceState != null) {
            lightControlFragment = (LightControlFragment) getSupportFragmentManager().getFragment(savedInstanceState, "lightControlFragment");
            if (lightControlFragment != null) {
                lightControlFragment.setHandler(handle);
            }
        } else if (lightControlFragment == null) {
            lightControlFragment = LightControlFragment.newInstance(status,handle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, lightControlFragment);
            transaction.commit();
        }
    }
    /**
     * 更换状态栏
     * @param color
     */
    private void changeColor(int color) {
        // The light status bar flag makes the system draw dark status bar icons, which suits the
        // light colors passed here. The call replaces the whole visibility value, not just this
        // one flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(color);
    }

    /**
     * Removes the first queue entry with this MAC. An address that is not queued leaves the list
     * unchanged.
     */
    private void removeConnecting(String macAddress) {
        if (!connectingList.isEmpty()) {
            for(int i = 0;i < connectingList.size();i++) {
                if(connectingList.get(i).getMacAddress().equals(macAddress)) {
                    connectingList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Tears down a device that failed or dropped: removes it from the connected bus and from
     * Constant.connectedDevices, refreshes both pages, then drops it from the scan list. If it was
     * in devicesList, the method returns after redrawing the dialog. Only when it is not there is
     * the dialog told to show it as disconnected.
     */
    private void connectedFail(String macAddress) {
        if(macAddress == null) {
            return;
        }
        //更新连接总线数据
        DeviceConnectedBus2.getInstance(getApplication()).removeDevice(macAddress);
        //更新connected集合数据
        for(int i = 0;i < Constant.connectedDevices.size();i++) {
            if(macAddress.equals(Constant.connectedDevices.get(i).getMacAddress())) {
                Constant.connectedDevices.remove(i);
                break;
            }
        }
        refreshFragmentData();
        //刷新devices当前状态
        if (devicesList != null) {
            for (int i = 0; i < devicesList.size(); i++) {
                if(devicesList.get(i).getMacAddress().equals(macAddress)) {
                    //将对应的数据移除
                    devicesList.remove(i);
                    scanDialogRefresh(false);
                    return;
                }
            }
        }
        if(scanListDialog != null) {
            scanListDialog.refreshDeviceState(macAddress,false);
        }
    }

    // 通常是连接成功或失败调用
    private void refreshFragmentData() {
        // The device page is refreshed whenever it exists, and the light page only while it is
        // hidden.
        if(deviceManagerFragment != null) {
            deviceManagerFragment.refreshConnectedDevices();
        }
        if(lightControlFragment!= null && lightControlFragment.isHidden()) {
            lightControlFragment.refreshConnectedDevices();
        }
    }

    /**
     * 权限验证完成
     */
    @Override
    public void checkPrerequisiteCompletioned() {
        //用户点击分组或连接设备时不处理
        if(checkPermissionType == 2) return;
        //拿取手机设备
        if(checkPermissionType == 1) {
            // Type 1 rebuilds the list from the connected devices alone, each marked connected
            // with its version and alias. The dialog opens with those, and new scan results are
            // appended as they arrive.
            devicesList.clear();
            if(!Constant.connectedDevices.isEmpty()) {
                List<DeviceInfoBean> infos = new ArrayList<>();
                for(SjtyBleDevice box : Constant.connectedDevices) {
                    DeviceInfoBean bean = new DeviceInfoBean(box.getDeviceName(), box.getMacAddress(), true);
                    bean.setVersion(box.getVersion());
                    bean.setAlias(box.getAlias());
                    infos.add(bean);
                }
                devicesList.addAll(infos);
            }
            showScanDeviceDialog();
        }
        // Types 0 and 1 both end by scanning.
        startScan();
    }

    private void startScan() {
        // Starts a scan only when none is running, passing the same five names that
        // scanDeviceCallBack accepts.
        if (!getBleManager().isScaning()) {
            getBleManager().scanDevice(false, 0,
                    null, Constant.SCAN_NAME1,
                    Constant.SCAN_NAME2,
                    Constant.SCAN_NAME3,
                    Constant.SCAN_NAME4,
                    Constant.SCAN_NAME5);
        }
    }

    private void jlOtaConnect(String macAddress) {
        // Clears earlier OTA state and any OtaPresenter2 record for this MAC, then connects
        // through OtaPresenter2 and waits in the observer for state 1. With a device present, a
        // mandatory upgrade hands the device to OtaActivity. Otherwise the GATT from OtaPresenter2
        // goes into connected() with isScan true.
        OtaPresenter2.getInstance(getApplication()).clearOtaState(null);
        OtaPresenter2.getInstance(getApplication()).removeConnectedBle(macAddress);
        OtaPresenter2.getInstance(getApplication()).init(this,
                null, null, new Observer<DeviceConnection>() {
                    @Override
                    public void onChanged(DeviceConnection deviceConnection) {
                        if(deviceConnection.getState() == 1) {
                            BluetoothDevice device = deviceConnection.getDevice();
                            if(device == null) {
                                dismissLoadingDialog();
                                Log.e(TAG, "onChanged: 连接(device)为空");
                                return;
                            }
                            //需要强制升级
                            if(deviceConnection.getNeedMandatoryUpgrade()) {
                                Log.i(TAG, "强制升级");
                                //隐藏加载框
                                dismissLoadingDialog();

                                Intent intent = new Intent(MainActivity.this,
                                        OtaActivity.class);
                                intent.putExtra("isMandatoryUpgrade", true);
                                intent.putExtra("deviceMac",device.getAddress());
                                // 默认一个名字
                                intent.putExtra("name", getString(R.string.alias_default));
                                intent.putExtra("realName",device.getName());
                                // The scan and connect callback is unregistered before leaving for
                                // OtaActivity.
                                getBleManager().unRegisterCallback(bleCallbackHelper);
                                // Reset so the next getBleManager call, on return, registers the
                                // callback again.
                                bleManager = null;
                                startActivity(intent);
                            } else {
                                // 进行 sjty 层
                                Log.i(TAG, "杰理 连接成功 "+deviceConnection.getDevice().getAddress());
                                BluetoothGatt bluetoothGatt = OtaPresenter2.getInstance(App.getInstance())
                                        .getBluetoothGatt(deviceConnection.getDevice().getAddress());

                                // Without a GATT from OtaPresenter2, nothing further happens for
                                // this device here.
                                if(bluetoothGatt != null) {
                                    connected(bluetoothGatt,true);
                                }
                            }
                        }
                        // Every state change is logged, but only state 1 acts.
                        Log.e(TAG, "onChanged，状态："+deviceConnection.getState()+" "+(deviceConnection.getDevice() !=null ? deviceConnection.getDevice().getAddress():""));
                    }
                }, null);
    }

    /**
     * Handles a new link. The device is skipped, and the queue moved on, when the GATT lacks its
     * service UUID or its MAC is already connected. Otherwise it gets its saved alias or the
     * default, is marked connected in the dialog and in devicesList, has notifications enabled,
     * and joins Constant.connectedDevices and the bus before the next queued device is scheduled.
     */
    private void connected(BluetoothGatt bluetoothGatt,boolean isScan) {
        //杰理
        OtaPresenter2.getInstance(getApplication()).removeJlBlecallback();
        //从连接列表中移除
        removeConnecting(bluetoothGatt.getDevice().getAddress());
        //创建SjtyBleDevice对象
        SjtyBleDevice connectBean = new SjtyBleDevice(getApplication(),bluetoothGatt, bluetoothGatt.getDevice().getName(), bluetoothGatt.getDevice().getAddress());
        // This check runs after removeConnecting, so a device without the service is dropped from
        // the queue and not retried.
        if(bluetoothGatt.getService(UUID.fromString(connectBean.getServiceUUID())) == null) {
            connectDevice(isScan);
            return;
        }
        if(!Constant.connectedDevices.isEmpty()) {
            for(SjtyBleDevice connectedDevice : Constant.connectedDevices) {
                if(connectedDevice.getMacAddress().equals(connectBean.getMacAddress())) {
                    connectDevice(isScan);
                    return;
                }
            }
        }
        // The default alias is set first, and the first saved alias with the same MAC replaces it.
        connectBean.setAlias(getString(R.string.alias_default));
        //设置别名
        List<AliasBean> aliasList = SPUtils.getAliasList();
        for(AliasBean box : aliasList) {
            if(box.getMacAddress().equals(connectBean.getMacAddress())) {
                connectBean.setAlias(box.getAlias());
                break;
            }
        }
        //dialog中的当前设备变为已连接
        if(scanListDialog != null) {
            scanListDialog.refreshDeviceState(bluetoothGatt.getDevice().getAddress(),true);
        }

        //连接成功后将其设为已经连接
        for(DeviceInfoBean box : devicesList) {
            if(box.getMacAddress().equals(bluetoothGatt.getDevice().getAddress())) {
                // The version comes from the scan entry. A device missing from devicesList gets no
                // version set here.
                connectBean.setVersion(box.getVersion());
                box.setConnected(true);
                break;
            }
        }

        //开启通知
        if(!connectBean.getDeviceName().equals(Constant.SCAN_NAME2))
            connectBean.setjlMtuNotify(OtaPresenter2.getInstance(getApplication()).getMtu(),status -> {});
        else {
            // SCAN_NAME2 devices, which the handler never connects through OtaPresenter2, use
            // setMtuNotification. All others take their MTU from OtaPresenter2.
            connectBean.setMtuNotification(true,status -> {});
        }

        //初步将其添加到已经链接的集合中
        Constant.connectedDevices.add(connectBean);
        DeviceConnectedBus2.getInstance(getApplication()).addDevice(connectBean);
        refreshFragmentData();
        Log.i(TAG, "连接下一个: "+(connectingList!=null?connectingList.size():0));
        // The queue moves on without waiting for notification setup to finish, since both status
        // callbacks are empty.
        connectDevice(isScan);
    }

    /**
     * Advances the queue. With entries left, the next connect is posted in two seconds. With none,
     * the loading dialog closes and, when isScan is true, scanning resumes. The callbacks pass
     * isStateOn here, so nothing rescans while Bluetooth is off or turning off.
     */
    private void connectDevice(boolean isScan) {
        if(connectingList.isEmpty()) {
            if(isScan) {
                startScan();
            }
            dismissLoadingDialog();
        }else {
            handlerConnectDevice();
        }
    }

    private void disconnectGatt(BluetoothGatt bluetoothGatt) {
        // The gatt is used only for its address. The device is removed from the bus and from
        // devicesList, and the dialog is redrawn.
        String macAddress = bluetoothGatt.getDevice().getAddress();
        //1 更新 sjty 事件总线
        DeviceConnectedBus2.getInstance(getApplication()).removeDevice(macAddress);
        //2 更新集合数据
        //3 刷新扫描列表
        if (devicesList != null) {
            for (int i = 0;i < devicesList.size();i++) {
                if(devicesList.get(i).getMacAddress().equals(macAddress)) {
                    devicesList.remove(i);
                    scanDialogRefresh(false);
                    break;
                }
            }
        }
    }
    /**
     * Built on first use and reused afterwards. onDestroy dismisses it and clears the field.
     */
    private ScanDeviceBottomDialog scanListDialog;

    private void showScanDeviceDialog() {
        // The first call builds the dialog over devicesList. Later calls only redraw it with
        // isClearConnected true.
        if(scanListDialog == null) {
            scanListDialog = new ScanDeviceBottomDialog(this, devicesList, new ScanDeviceBottomDialog.ScanDeviceBottomHandler() {
                @Override
                public void connectedDevice(DeviceInfoBean bean) {
                    showLoadingDialog();
                    // Type 2 stops a later completion callback from scanning or reopening the
                    // dialog. The queue is replaced by this one device, and backConnectCount 0
                    // allows it two retries.
                    checkPermissionType = 2;
                    connectingList.clear();
                    boolean isGetPrerequisite = isGranted();
                    if(isGetPrerequisite) {
                        connectingList.add(bean);
                        backConnectCount = 0;
                        handlerConnectDevice();
                    }else {
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void disconnectDevice(String mac) {
                    // Looks up the connected device by MAC to get its gatt. An unknown MAC does
                    // nothing.
                    for(SjtyBleDevice box : Constant.connectedDevices) {
                        if (box.getMacAddress().equals(mac)){
                            disconnectGatt(box.getBluetoothGatt());
                            break;
                        }
                    }
                }

                @Override
                public void cancel() {
                }
            });
        }else {
            scanDialogRefresh(true);
        }
    }

    private void scanDialogRefresh(boolean isClearConnected) {
        // Does nothing until the dialog exists.
        if (scanListDialog != null) {
            scanListDialog.refreshScanList(devicesList,isClearConnected);
        }
    }

    private int checkPrerequisite() {
        // connectGroup treats a result of 0 as ready.
        return checkPrerequisiteAndCompletion(this);
    }

    /**
     * Devices from the current scan, plus the connected ones when the scan dialog opens. Entries
     * carry an alias, a version and a connected flag, and connectedFail and disconnectGatt remove
     * them.
     */
    private List<DeviceInfoBean> devicesList = new ArrayList<>();


    @Override
    protected void onResume() {
        super.onResume();
        //在进行连接时需要隐藏扫描框、权限跳转框，不会再次进行验证需要等待操作完成再次才能弹出
        if((loadingDialog != null && loadingDialog.isShowing())) return;
        // On each resume that gets past the loading check, once privacy is accepted and
        // permissions are granted, runs a type 0 check that ends in startScan. isFirstComing skips
        // exactly one such resume.
        if(isShowPy && isGranted()) {
            if(isFirstComing) {
                isFirstComing = false;
                return;
            }
            Log.i(TAG, "onResume: ---------------");
            checkPermissionType = 0;
            checkPrerequisite();
        };
    }

    /**
     * Toast
     *
     * @param text
     */
    private void toast(String text) {
        // Inflates a custom centered message view and shows it near the bottom edge, offset 300
        // pixels up.
        View toastRoot = getLayoutInflater().inflate(R.layout.view_custom_toast, null);
        TextView message = toastRoot.findViewById(R.id.message);
        message.setText(text);
        message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 300);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }


    private void showLoadingDialog() {
        // Creates a dialog only when none exists, so repeated calls share one.
        // dismissLoadingDialog clears the field, so the next call creates a fresh dialog.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.showLoadingDialog(this, R.layout.dialog_loading);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private BleManager2 getBleManager() {
        // Fetches BleManager2.getInstance and registers bleCallbackHelper each time the cached
        // field is null. After the OTA jump or onDestroy clears the field, the next call registers
        // again.
        if(bleManager == null) {
            bleManager = BleManager2.getInstance(getApplication());
            bleManager.registerCallback(bleCallbackHelper);
        }
        return bleManager;
    }

    /**
     * All scan, connect and Bluetooth state events from BleManager2 arrive here, and they update
     * devicesList, connectingList and the shared connected lists.
     */
    BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        // Tracks whether Bluetooth is on. It is passed as isScan to connectDevice and gates the
        // timeout toasts, so while it is false nothing rescans and no timeout toast appears.
        private boolean isStateOn = true;
        // 1 扫描到设备
        @Override
        public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] scanRecord, ScanResult scanResult) {
            super.scanDeviceCallBack(device, rssi, scanRecord, scanResult);
            // Results weaker than -85 are dropped, as are results that arrive while this activity
            // is not the current one.
            if(rssi < -85) return;
            if(!App.getInstance().isCurActivity(MainActivity.this)) {
                return;
            }
            String name = device.getName();
            if(name.equals(Constant.SCAN_NAME1) ||
                    name.equals(Constant.SCAN_NAME2)
                    || name.equals(Constant.SCAN_NAME3)
                    || name.equals(Constant.SCAN_NAME4)
                    || name.equals(Constant.SCAN_NAME5)
                    ) {
                String data = StringHexUtils.Bytes2HexString(scanRecord);
                Log.i(TAG, "scanDeviceCallBack: "+device.getAddress()+
                        ", 名称："+name+
                        ", v:"+(((scanRecord[5] & 0xFF) * 256) + (scanRecord[4] & 0xFF))+
                        "  "+data.substring(10,12)+"  "+data.substring(8,10)
                );
                //1. 判断当前mac是否存在
                for (DeviceInfoBean infoBean : devicesList) {
                    if (infoBean.getMacAddress().equals(device.getAddress())) {
                        // The version is a little-endian 16-bit value from scan record bytes 4 and
                        // 5. Byte 4 = 0x02 and byte 5 = 0x01 give 1 * 256 + 2 = 258. A known MAC
                        // only gets its version refreshed, and the dialog is not redrawn.
                        infoBean.setVersion((((scanRecord[5] & 0xFF) * 256) + (scanRecord[4] & 0xFF)));
                        return;
                    }
                }

                //1. 创建对象
                DeviceInfoBean newDevice = new DeviceInfoBean(name,device.getAddress(),false);
                newDevice.setVersion(((scanRecord[5] & 0xFF) * 256) + (scanRecord[4] & 0xFF));

                //判断当前mac在不在连接集合中
                if (!Constant.connectedDevices.isEmpty()) {
                    for(SjtyBleDevice box :Constant.connectedDevices) {
                        if(box.getMacAddress().equals(newDevice.getMacAddress())) {
                            // A device that is already connected shows as connected when it
                            // reappears in the scan.
                            newDevice.setConnected(true);
                            break;
                        }
                    }
                }
                //设置别名
                newDevice.setAlias(getString(R.string.alias_default));
                List<AliasBean> aliasList = SPUtils.getAliasList();
                if(!aliasList.isEmpty()) {
                    // Alias lookup that also records new MACs. With three saved entries and no
                    // match, i reaches 2 and the default alias is appended. The loop then reaches
                    // that new entry at index 3, matches it and breaks. The list is saved back in
                    // every case.
                    for (int i = 0;i<aliasList.size();i++) {
                        AliasBean bean = aliasList.get(i);
                        if(bean.getMacAddress().equals(newDevice.getMacAddress())) {
                            newDevice.setAlias(bean.getAlias());
                            break;
                        }
                        if(i == aliasList.size() - 1) {
                            aliasList.add(new AliasBean(newDevice.getAlias(),newDevice.getMacAddress()));
                        }
                    }
                }else {
                    aliasList.add(new AliasBean(newDevice.getAlias(),newDevice.getMacAddress()));
                }
                SPUtils.putAliasList(aliasList);
                //List中没有此对象
                devicesList.add(newDevice);
                // Redrawn only for a new device, not for a version update.
                scanDialogRefresh(false);
            }
        }

        // 2 连接成功
        @Override
        public void connectCompleteCallback(BluetoothGatt bluetoothGatt) {
            super.connectCompleteCallback(bluetoothGatt);
            Log.i(TAG, "连接成功："+bluetoothGatt.getDevice().getAddress());
            // Ignored unless App reports this activity as the current one.
            if(!App.getInstance().isCurActivity(MainActivity.this)) {
                return;
            }
            // isStateOn becomes isScan, so a scan resumes after the last queued device only while
            // Bluetooth is on.
            connected(bluetoothGatt,isStateOn);
        }

        @Override
        public void connectFailCallback(BluetoothGatt gatt, int error) {
            super.connectFailCallback(gatt, error);
            Log.i(TAG, "连接失败（没连接上的设备）："+error+" "+gatt.getDevice().getAddress());
            Log.e(TAG, "OtaPresenter2 removeConnectedBle 111 : "+gatt.getDevice().getAddress());
            // OtaPresenter2's callback and its record for this MAC are dropped before any retry,
            // so the next attempt starts that side again in jlOtaConnect.
            OtaPresenter2.getInstance(getApplication()).removeJlBlecallback();
            OtaPresenter2.getInstance(getApplication()).removeConnectedBle(gatt.getDevice().getAddress());
            //连接超时进行重连
            if(backConnectCount < 2) {
                // While backConnectCount is under 2, the same queue head is tried again after two
                // seconds without leaving the queue.
                backConnectCount++;
                handlerConnectDevice();
                return;
            }
            // Out of retries: the device leaves the queue and the next one is scheduled.
            removeConnecting(gatt.getDevice().getAddress());
            if (connectingList.isEmpty()) {
                dismissLoadingDialog();
            }
            connectDevice(isStateOn);

            if(isStateOn) {
                // This early return also skips connectedFail when another activity is current.
                if(!App.getInstance().isCurActivity(MainActivity.this)) {
                    return;
                }
                toast("连接超时");
            }
            connectedFail(gatt.getDevice().getAddress());
        }

        // 5 连接成功后断开
        @Override
        public void disconnectedCallback(String macAddress,int state) {
            super.disconnectedCallback(macAddress,state);
            // A drop removes the device from the queue at once. Unlike connectFailCallback and
            // bleGattError, this path has no retry.
            removeConnecting(macAddress);
            Log.e(TAG, "OtaPresenter2 removeConnectedBle 2222 : "+macAddress);
            OtaPresenter2.getInstance(getApplication()).removeJlBlecallback();
            OtaPresenter2.getInstance(getApplication()).removeConnectedBle(macAddress);
            Log.i(TAG, "连接失败或已连接后断开："+(state == - 996 ? "连接超时":state));
            if (connectingList.isEmpty()) {
                dismissLoadingDialog();
            }
            connectDevice(isStateOn);
            // Records whether the device is still in Constant.connectedDevices when the drop
            // arrives. No timeout toast is shown for such a device, nor for states -999 and -997.
            boolean isMacConnectState = false;
            for(SjtyBleDevice box : Constant.connectedDevices) {
                if (box.getMacAddress().equals(macAddress)) {
                    isMacConnectState = true;
                    break;
                }
            }
            if(isStateOn && !isMacConnectState
                    && state != -999
                    && state != -997
            ) {
                // As in connectFailCallback, returning here skips connectedFail when another
                // activity is current.
                if(!App.getInstance().isCurActivity(MainActivity.this)) {
                    return;
                }
                toast("连接超时");
            }
            connectedFail(macAddress);
        }

        /**
         * 6 连接异常
         * @param gatt
         * @param error
         */
        @Override
        public void bleGattError(String macAddress,int error,BluetoothGatt gatt) {
            super.bleGattError(macAddress,error, gatt);
            Log.i(TAG, "连接异常（gatt 异常）: "+error);
            Log.e(TAG, "OtaPresenter2 removeConnectedBle 3333 : "+gatt.getDevice().getAddress());
            OtaPresenter2.getInstance(getApplication()).removeJlBlecallback();
            OtaPresenter2.getInstance(getApplication()).removeConnectedBle(macAddress);
            // Same retry rule as connectFailCallback. After retries run out, though, the loading
            // dialog closes whether or not the queue is empty, and no toast is shown.
            if(backConnectCount < 2) {
                backConnectCount++;
                handlerConnectDevice();
                return;
            }
            removeConnecting(macAddress);
            dismissLoadingDialog();
            connectDevice(isStateOn);
            connectedFail(macAddress);
        }

        @Override
        public void stateOn() {
            super.stateOn();
            Log.i(TAG, "蓝牙已打开");
            isStateOn = true;
            // With no remembered group it simply scans. Otherwise connectingList is rebuilt from
            // every device of every group in Constant.connectedGroup, without checking them
            // against scan results and with retries disabled.
            if (Constant.connectedGroup.isEmpty()) {
                startScan();
            } else {//重新打开，进行重现分组数据
                connectingList.clear();
                for (GroupInfoBean bean : Constant.connectedGroup) {
                    connectingList.addAll(bean.getDevices());
                }
                if(!connectingList.isEmpty()) {
                    backConnectCount = 2;
                    handlerConnectDevice();
                }
            }
        }
        @Override
        public void stateTurningOff() {
            super.stateTurningOff();
            // Marked off as soon as shutdown starts, so callbacks that arrive during it neither
            // rescan nor show toasts.
            isStateOn = false;
        }

        @Override
        public void stateOff() {
            super.stateOff();
            Log.i(TAG, "蓝牙已关闭");
            isStateOn = false;
            //蓝牙关闭后，需要将所有已经连接的设备列表更新
            Constant.connectedGroup.clear();
            Constant.connectedDevices.clear();
            //1.更新连接框
            DeviceConnectedBus2.getInstance(getApplication()).removeAllDevice();
            //2清空扫描、连接集合的数据
            devicesList.clear();
            connectingList.clear();
            //3.扫描集合数据
            scanDialogRefresh(false);
            //刷新页面
            refreshFragmentData();
            //6 取消集合框的选中状态
            if(deviceManagerFragment != null) {
                deviceManagerFragment.clearGroupChooseState(-1);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // A queued connect would otherwise run after destroy and register the callback again.
        mHandler.removeMessages(Handler_CONNECT_DEVICE);
        //停止扫描
        if(getBleManager().isScaning()) {
            getBleManager().stopScan();
        }
        //关闭连接
        getBleManager().closeAll();
        getBleManager().unRegisterCallback(bleCallbackHelper);
        //清空设备事件总线
        DeviceConnectedBus2.getInstance(getApplication()).removeAllDevice();
        //移除jl连接状态
        OtaPresenter2.getInstance(getApplication()).removeObservers(this);
        // Cleared so that any later getBleManager call registers the callback afresh.
        bleManager = null;
        if(scanListDialog != null) {
            scanListDialog.dismiss();
            scanListDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes both to the activity and to IBleCheck's default handling.
        IBleCheck.super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public OnPermissionCallback getOnPermissionCallback() {
        return new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // A partial grant only shows a toast. A full grant reruns the prerequisite check,
                // which then continues with the current checkPermissionType.
                if(!all) {
                    Log.i(TAG, "onGranted: 获取部分权限成功，但部分权限未正常授予");
                    toast(getString(R.string.app_un_permission));
                    return;
                }
                Log.i(TAG, "onGranted: 获取全部权限成功");
                checkPrerequisite();
            }

            @Override
            public void onDenied(List<String> permissions,boolean never) {
                OnPermissionCallback.super.onDenied(permissions,never);
                String[] permissionsArray = permissions.toArray(new String[0]);
                // Passes the denied permissions to PermissionsUtil. The toast is the same whether
                // or not the denial is permanent.
                PermissionsUtil.setDeniedPermission(permissionsArray);
                if (never) {
                    Log.e(TAG, "onDenied: 被永久拒绝授权");
                } else {
                    Log.e(TAG, "onDenied: 被拒绝授权");
                }
                toast(getString(R.string.app_un_permission));
            }
        };
    }
}
