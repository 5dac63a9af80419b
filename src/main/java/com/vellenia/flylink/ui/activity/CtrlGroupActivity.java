/*
 * Creates a device group or edits a saved one, choosing the mode from the isCreate extra; the
 * group is identified by the name extra. setRv fills a ChooseDeviceAdapter, using the connected
 * devices when creating or the saved group's devices when editing. The adapter's choose callback
 * stores in the button's tag whether any row has its isConnected flag set, and tints the button to
 * match. The button click reads that tag, copies the flagged rows into new beans, saves them
 * through SPUtils, and finishes with RESULT_OK.
 */
package com.vellenia.flylink.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.AliasBean;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.databinding.ActivityCreateGroupBinding;
import com.vellenia.flylink.ui.adapter.ChooseDeviceAdapter;
import com.vellenia.flylink.utils.SPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创建编辑组
 */
public class CtrlGroupActivity extends BaseActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityCreateGroupBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.ivBack.setOnClickListener(v -> finish());
    initView();
  }

  private void initView() {
    // The screen defaults to create mode when the extra is absent, and name is null when no name
    // extra was passed.
    boolean isCreate = getIntent().getBooleanExtra("isCreate", true);
    String name = getIntent().getStringExtra("name");
    binding.tvTitle.setText(isCreate ? R.string.create_group : R.string.edit_group);
    binding.btn.setText(isCreate ? R.string.create : R.string.confirm);
    // Edit mode starts black and enabled because every loaded member is flagged, while create mode
    // starts gray until a row is chosen.
    binding.btn.getBackground().setTint(isCreate ? getColor(R.color.gray) : Color.BLACK);
    binding.btn.setTag(!isCreate);//用于判断选择设备结论
    binding.btn.setOnClickListener(v -> {
      // The tag is set before this listener is attached, so the cast always sees a Boolean.
      if (!(boolean) binding.btn.getTag()) return;
      if (chooseAdapter == null) return;
      List<DeviceInfoBean> list = new ArrayList<>();
      for (DeviceInfoBean deviceInfoBean : chooseAdapter.getList()) {
        if (deviceInfoBean.isConnected()) {
          // Copies are stored with the flag false; the edit path sets it back to true when it
          // loads them.
          DeviceInfoBean bean = new DeviceInfoBean(deviceInfoBean.getName(), deviceInfoBean.getMacAddress(), false);
          bean.setVersion(deviceInfoBean.getVersion());
          bean.setAlias(deviceInfoBean.getAlias());
          list.add(bean);
        }
      }
      // An empty selection saves nothing and keeps the screen open.
      if (list.isEmpty()) return;
      if (!isCreate) {//编辑组
        List<GroupInfoBean> groupList = SPUtils.getGroupList();
        // Only the first group whose name matches gets the new device list; if none matches, the
        // list is written back unchanged.
        for (GroupInfoBean groupInfoBean : groupList) {
          if (groupInfoBean.getName().equals(name)) {
            groupInfoBean.setDevices(list);
            break;
          }
        }
        SPUtils.putGroupList(groupList);
      } else {//创建组
        // The creation time in milliseconds is stored with the group, and the name's uniqueness is
        // not checked here.
        GroupInfoBean groupInfoBean = new GroupInfoBean(name, new Date().getTime());
        groupInfoBean.setDevices(list);
        SPUtils.addGroup(groupInfoBean);
      }
      setResult(Activity.RESULT_OK);
      finish();
    });
    setRv(isCreate, name);
  }

  private void setRv(boolean isCreate, String name) {
    // The adapter is built only once; any later call just reattaches it to the RecyclerView.
    if (chooseAdapter == null) {
      List<DeviceInfoBean> list = new ArrayList<>();
      if (isCreate) {
        // These rows start unflagged, so nothing is selected until the user chooses one.
        for (SjtyBleDevice connectedDevice : Constant.connectedDevices) {
          DeviceInfoBean deviceInfoBean = new DeviceInfoBean(connectedDevice.getDeviceName(), connectedDevice.getMacAddress(), false);
          deviceInfoBean.setVersion(connectedDevice.getVersion());
          deviceInfoBean.setAlias(connectedDevice.getAlias());
          list.add(deviceInfoBean);
        }
      } else {//编辑时
        List<GroupInfoBean> groupList = SPUtils.getGroupList();
        for (GroupInfoBean groupInfoBean : groupList) {
          // Every group with this name adds its devices, so two groups sharing a name load as one
          // combined list.
          if (groupInfoBean.getName().equals(name)) {//同名的都是该组
            //设置别名
            for (DeviceInfoBean deviceInfoBean : groupInfoBean.getDevices()) {
              // The alias list is read again for each device. The first alias whose MAC matches is
              // applied, and a device with no match keeps its stored alias.
              for (AliasBean aliasBean : SPUtils.getAliasList()) {
                if (aliasBean.getMacAddress().equals(deviceInfoBean.getMacAddress())) {
                  deviceInfoBean.setAlias(aliasBean.getAlias());
                  break;
                }
              }
              // Every loaded member starts flagged, which matches the black, enabled button that
              // initView sets for edit mode.
              deviceInfoBean.setConnected(true);
            }
            list.addAll(groupInfoBean.getDevices());
          }
        }
      }
      chooseAdapter = new ChooseDeviceAdapter(this, list, new ChooseDeviceAdapter.ChooseDeviceHandler() {
        @Override
        public void choose(int position) {
          // The whole list is rescanned on each choice, so the button reflects whether any row is
          // flagged, not just the one at position.
          boolean find = false;
          for (DeviceInfoBean deviceInfoBean : chooseAdapter.getList()) {
            if (deviceInfoBean.isConnected()) {
              find = true;
              break;
            }
          }
          if (find) {
            binding.btn.setTag(true);
            binding.btn.getBackground().setTint(Color.BLACK);
          } else {
            binding.btn.setTag(false);
            binding.btn.getBackground().setTint(getColor(R.color.gray));
          }
        }
      });
    }
    binding.rvGroup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    binding.rvGroup.setAdapter(chooseAdapter);
  }

  private ActivityCreateGroupBinding binding;
  /**
   * This stays null until setRv first runs, and while it is null the save click returns early.
   */
  private ChooseDeviceAdapter chooseAdapter;
}
