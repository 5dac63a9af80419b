/*
 * Manages the user's device groups and the list of currently connected BLE devices. Groups are
 * read from and written back to SPUtils, while connected devices and the set of chosen groups live
 * in the shared static lists on Constant. The host supplies a HandlerData callback that actually
 * connects groups, disconnects devices and refreshes its own lists after any change made here.
 * Creating or editing a group's members happens in CtrlGroupActivity, and its OK result triggers a
 * reload. The isClearConnectGroup flag makes the first group connect after the fragment becomes
 * visible replace, rather than add to, the chosen groups.
 */
package com.vellenia.flylink.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellenia.flylink.Constant;
import com.vellenia.flylink.R;
import com.vellenia.flylink.bean.AliasBean;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.ble.SjtyBleDevice;
import com.vellenia.flylink.databinding.FragmentDeviceManagerBinding;
import com.vellenia.flylink.ui.activity.CtrlGroupActivity;
import com.vellenia.flylink.ui.activity.MessageActivity;
import com.vellenia.flylink.ui.adapter.ConnectedDevicesAdapter;
import com.vellenia.flylink.ui.adapter.GroupListAdapter;
import com.vellenia.flylink.ui.dialog.ChooseGroupDialog;
import com.vellenia.flylink.ui.dialog.MoreBottomDialog;
import com.vellenia.flylink.utils.DialogUtils;
import com.vellenia.flylink.utils.SPUtils;
import com.vellenia.util.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerFragment extends Fragment {
    private FragmentDeviceManagerBinding binding;
    private GroupListAdapter groupListAdapter;
    private ConnectedDevicesAdapter connectedDevicesAdapter;
    /**
     * Set to true when the fragment is shown and false when hidden. While true, the next group
     * connect or cancel first clears Constant.connectedGroup and the adapter's choose state, and
     * that clearing also resets this flag.
     */
    private boolean isClearConnectGroup;
    private int stateH;
    private HandlerData handlerData;
    /**
     * Request code used with CtrlGroupActivity; onActivityResult reloads the groups only for this
     * code with RESULT_OK.
     */
    public final int REQUEST_REFRESH_LIST = 999;
    private MoreBottomDialog moreDialog;
    private MoreBottomDialog connectedMoreDialog;
    private ChooseGroupDialog chooseGroupDialog;

    public static DeviceManagerFragment newInstance(int stateH, HandlerData handlerData) {
        DeviceManagerFragment fragment = new DeviceManagerFragment();
        fragment.stateH = stateH;
        // Both values are kept in plain fields, not in the arguments Bundle, so setHandlerData is
        // the way to give a new callback to an instance later.
        fragment.handlerData = handlerData;
        return fragment;
    }

    public void setHandlerData(HandlerData handlerData) {
        this.handlerData = handlerData;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before initView, because the listeners and the group RecyclerView
        // are attached to its views.
        binding = FragmentDeviceManagerBinding.inflate(inflater, container, false);
        initView();
        return binding.getRoot();
    }

    private void initView() {
        binding.ivMsg.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        });

        // The tag holds a Boolean that blocks a second edit dialog while one is open;
        // showCreateOrRenameDialog casts it back to boolean, so it must be set before any click.
        binding.ivAddGroup.setTag(false);
        binding.ivAddGroup.setOnClickListener(view -> {
            showCreateOrRenameDialog(-1);
        });

        binding.ivChooseGroup.setOnClickListener(view -> {
            // With no adapter yet, no device is checked, so the dialog opens with an empty list.
            List<SjtyBleDevice> checkedDevices = connectedDevicesAdapter == null ?
                    new ArrayList<>() : connectedDevicesAdapter.getCheckedList();
            List<GroupInfoBean> allGroupList = SPUtils.getGroupList();
            List<GroupInfoBean> canAddGroup = new ArrayList<>();
            // With no saved groups or no checked device, canAddGroup stays empty. A group with
            // zero members is never offered, because the inner loop body never runs. Example:
            // members [A, B] and checked C gives no match at i=0 and none at i=1 == size-1, so the
            // group is added; checked B breaks at i=1 instead.
            if (null != allGroupList && !allGroupList.isEmpty() && !checkedDevices.isEmpty())
                for (SjtyBleDevice checkedDevice : checkedDevices) {
                    for (GroupInfoBean groupInfoBean : allGroupList) {
                        // A group is offered once when, for some checked device, the scan reaches
                        // the last member without a MAC match.
                        for (int i = 0; i < groupInfoBean.getDevices().size(); i++) {
                            if (groupInfoBean.getDevices().get(i).getMacAddress().equals(checkedDevice.getMacAddress())) {
                                break;
                            }
                            if (i == groupInfoBean.getDevices().size() - 1 && !canAddGroup.contains(groupInfoBean)) {
                                canAddGroup.add(groupInfoBean);
                            }
                        }
                    }
                }
            showChooseGroupDialog(canAddGroup);
        });
        refreshGroupRv();
    }

    private void showChooseGroupDialog(List<GroupInfoBean> canAddGroup) {
        // Any earlier choose dialog is closed first, so only one stays referenced in
        // chooseGroupDialog.
        dismissChooseGroup();

        chooseGroupDialog = new ChooseGroupDialog(getActivity(), canAddGroup, new ChooseGroupDialog.ChooseGroupHandler() {
            @Override
            public void chooseGroup(GroupInfoBean item) {
                if (connectedDevicesAdapter == null) return;

                // Builds the new members before loading the stored list, then matches the chosen
                // group by createTime, because item is not the same object as the freshly loaded
                // entry.
                List<DeviceInfoBean> canAddDevices = getCanAddList(item);
                List<GroupInfoBean> allList = SPUtils.getGroupList();

                for (GroupInfoBean groupInfoBean : allList) {
                    if (groupInfoBean.getCreateTime() == item.getCreateTime()) {
                        groupInfoBean.getDevices().addAll(canAddDevices);
                        break;
                    }
                }
                // The whole list is written back, then the RecyclerView is reloaded from storage
                // so it shows the saved state.
                SPUtils.putGroupList(allList);
                refreshGroupRv();
                dismissChooseGroup();
            }

            /** Checked devices that are not yet members of the group */
            private List<DeviceInfoBean> getCanAddList(GroupInfoBean item) {
                // Membership is decided by MAC address. Each new entry is a fresh DeviceInfoBean
                // with false as its third argument, plus the device's version and alias copied
                // over.
                List<DeviceInfoBean> canAddDevices = new ArrayList<>();
                List<SjtyBleDevice> checkedList = connectedDevicesAdapter.getCheckedList();
                for (SjtyBleDevice sjtyBleDevice : checkedList) {
                    boolean inGroup = false;
                    for (DeviceInfoBean deviceInfoBean : item.getDevices()) {
                        if (sjtyBleDevice.getMacAddress().equals(deviceInfoBean.getMacAddress())) {
                            inGroup = true;
                            break;
                        }
                    }
                    if (!inGroup) {
                        DeviceInfoBean deviceInfoBean1 = new DeviceInfoBean(sjtyBleDevice.getDeviceName(), sjtyBleDevice.getMacAddress(), false);
                        deviceInfoBean1.setVersion(sjtyBleDevice.getVersion());
                        deviceInfoBean1.setAlias(sjtyBleDevice.getAlias());
                        canAddDevices.add(deviceInfoBean1);
                    }
                }
                return canAddDevices;
            }

            @Override
            public void cancel() {
                dismissChooseGroup();
            }
        });
    }

    private void dismissChooseGroup() {
        if (null != chooseGroupDialog) {
            chooseGroupDialog.dismiss();
            chooseGroupDialog = null;
        }
    }

    /** 创建或重命名组 */
    private void showCreateOrRenameDialog(int position) {
        // Position -1 means create; any other value is the adapter row to rename. The rename
        // branch indexes the freshly loaded SPUtils list with that same position, so adapter order
        // and stored order must match.
        if ((boolean) binding.ivAddGroup.getTag()) return;
        DialogUtils.showEditDialog(getContext(), getString(position == -1 ? R.string.create_group : R.string.rename),
                position == -1 ? null : groupListAdapter.getList().get(position).getName(), new DialogUtil.DialogCallback<String>() {
                    @Override
                    public void suerBack(String data) {
                        if (position != -1) {
                            List<GroupInfoBean> allList = SPUtils.getGroupList();
                            allList.get(position).setName(data);
                            SPUtils.putGroupList(allList);
                            refreshGroupRv();
                            handlerData.refreshList(true);
                        } else {
                            // A new group is not saved here; its name is passed to
                            // CtrlGroupActivity, which handles the rest, and the result comes back
                            // through onActivityResult.
                            intentActivity(data, true);
                        }
                        binding.ivAddGroup.setTag(false);
                    }

                    @Override
                    public void cancel(String data) {
                        binding.ivAddGroup.setTag(false);
                    }
                });
        // The guard is set right after the dialog is requested; both the confirm and cancel
        // callbacks set it back to false.
        binding.ivAddGroup.setTag(true);
    }

    private void refreshGroupRv() {
        // A null stored list becomes an empty one, so the adapter always gets a list.
        List<GroupInfoBean> groupInfoBeans = SPUtils.getGroupList();
        if (groupInfoBeans == null) {
            groupInfoBeans = new ArrayList<>();
        }
        // The adapter and layout manager are created on the first call only; later calls just swap
        // in the reloaded list.
        if (groupListAdapter == null) {
            groupListAdapter = new GroupListAdapter(getActivity(), groupInfoBeans, new GroupListAdapter.GroupHandler() {
                @Override
                public void connectGroupDevice(int position, GroupInfoBean item) {
                    if (isClearConnectGroup) {
                        // On the first connect after becoming visible, earlier chosen groups are
                        // cleared so this group replaces them. The return value of connectGroup is
                        // not used here.
                        clearGroupChooseState(position);
                    }
                    handlerData.connectGroup(item);
                }

                @Override
                public void cancelChoose(int position, GroupInfoBean item) {
                    if (!isClearConnectGroup) {
                        // Normal case: only the matching group, found by createTime, leaves
                        // Constant.connectedGroup, and the host refreshes. Nothing changes if no
                        // entry matches.
                        for (int i = 0; i < Constant.connectedGroup.size(); i++) {
                            if (Constant.connectedGroup.get(i).getCreateTime() == item.getCreateTime()) {
                                Constant.connectedGroup.remove(i);
                                handlerData.refreshList(true);
                                break;
                            }
                        }
                        return;
                    }
                    // In the clearing state, cancelling a row resets every chosen group and then
                    // asks the host to connect this item.
                    clearGroupChooseState(position);
                    handlerData.connectGroup(item);
                }

                @Override
                public void showMore(int position, GroupInfoBean groupInfoBean) {
                    showMoreDialog(position, groupInfoBean);
                }
            });
            binding.rvGroup.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            binding.rvGroup.setAdapter(groupListAdapter);
        } else {
            groupListAdapter.setList(groupInfoBeans);
        }
    }

    /**
     * Resets the flag too, so only the first group action after the fragment is shown clears the
     * earlier choices.
     */
    public void clearGroupChooseState(int position) {
        isClearConnectGroup = false;
        Constant.connectedGroup.clear();
        groupListAdapter.clearChooseState(position, true);
    }

    private void showMoreDialog(int position, GroupInfoBean groupInfoBean) {
        dismissMoreDialog();
        moreDialog = new MoreBottomDialog(getActivity(), false, new MoreBottomDialog.BottomMoreDialogHandler() {
            @Override
            public void rename() {
                showCreateOrRenameDialog(position);
                dismissMoreDialog();
            }

            @Override
            public void delGroup() {
                // The group is first removed from the chosen list by createTime, then deleted from
                // the adapter. The adapter's remaining list is what gets saved, so storage ends up
                // matching the screen.
                for (int i = 0; i < Constant.connectedGroup.size(); i++) {
                    if (Constant.connectedGroup.get(i).getCreateTime() == groupInfoBean.getCreateTime()) {
                        Constant.connectedGroup.remove(i);
                        break;
                    }
                }
                groupListAdapter.delItem(position);
                groupListAdapter.notifyDataSetChanged();
                SPUtils.putGroupList(groupListAdapter.getList());
                dismissMoreDialog();
                handlerData.refreshList(true);
            }

            @Override
            public void editGroupList() {
                // Opens CtrlGroupActivity in edit mode with the group's current name from the
                // adapter row.
                intentActivity(groupListAdapter.getList().get(position).getName(), false);
                dismissMoreDialog();
            }

            @Override
            public void cancel() {
                dismissMoreDialog();
            }
        });
    }

    private void dismissMoreDialog() {
        if (null != moreDialog) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    private void intentActivity(String name, boolean isCreate) {
        Intent intent = new Intent(getActivity(), CtrlGroupActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("isCreate", isCreate);
        startActivityForResult(intent, REQUEST_REFRESH_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before refreshGroupRv has created the adapter, results are ignored.
        if (null == groupListAdapter) return;
        if (requestCode == REQUEST_REFRESH_LIST && resultCode == Activity.RESULT_OK) {
            refreshGroupRv();
            handlerData.refreshList(true);
        }
    }

    public void refreshConnectedDevices() {
        // Does nothing before onCreateView has inflated the binding, so the host may call this
        // early without a crash.
        if (null == binding) return;
        if (connectedDevicesAdapter == null) {
            // The adapter is given the shared Constant.connectedDevices list; later calls pass
            // that same list again and redraw everything.
            connectedDevicesAdapter = new ConnectedDevicesAdapter(getActivity(), Constant.connectedDevices, (bean) -> {
                showConnectedMore(bean);
            });
            binding.rvConnectDevices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            binding.rvConnectDevices.setAdapter(connectedDevicesAdapter);
        } else {
            connectedDevicesAdapter.setList(Constant.connectedDevices);
            connectedDevicesAdapter.notifyDataSetChanged();
        }
    }

    private void showConnectedMore(SjtyBleDevice bean) {
        // A new dialog is built only when none is held; its callbacks keep the bean they were
        // created with until the dialog is dismissed and the field cleared.
        if (null == connectedMoreDialog) {
            connectedMoreDialog = new MoreBottomDialog(getActivity(), true, new MoreBottomDialog.BottomMoreDialogHandler() {
                @Override
                public void rename() {
                    updateDeviceAlias(bean);
                    dismissConnectedMore();
                }

                @Override
                public void delGroup() {
                    // The row's delete action disconnects the device through the host, using the
                    // device's BluetoothGatt.
                    handlerData.disconnectDevice(bean.getBluetoothGatt());
                    dismissConnectedMore();
                }

                @Override
                public void editGroupList() {

                }

                @Override
                public void cancel() {
                    dismissConnectedMore();
                }
            });
        }
    }

    private void dismissConnectedMore() {
        if (null != connectedMoreDialog) {
            connectedMoreDialog.dismiss();
            connectedMoreDialog = null;
        }
    }

    private void updateDeviceAlias(SjtyBleDevice bean) {
        DialogUtils.showEditDialog(getContext(), getString(R.string.rename), bean.getAlias(), new DialogUtil.DialogCallback<String>() {
            @Override
            public void suerBack(String alias) {
                // Only an existing stored alias entry with the same MAC is updated; if none
                // matches, the list is saved unchanged.
                List<AliasBean> data = SPUtils.getAliasList();
                for (AliasBean aliasBean : data) {
                    if (aliasBean.getMacAddress().equals(bean.getMacAddress())) {
                        aliasBean.setAlias(alias);
                        break;
                    }
                }
                SPUtils.putAliasList(data);
                // The in-memory device gets the same alias, so the redraw shows it at once.
                // refreshList(false) then tells the host to refresh without refreshing connected
                // groups.
                for (SjtyBleDevice sjtyBleDevice : Constant.connectedDevices) {
                    if (sjtyBleDevice.getMacAddress().equals(bean.getMacAddress())) {
                        sjtyBleDevice.setAlias(alias);
                        break;
                    }
                }
                refreshConnectedDevices();
                handlerData.refreshList(false);
            }

            @Override
            public void cancel(String s) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible arms the one-time clear of chosen groups; hiding disarms it.
        isClearConnectGroup = !hidden;
    }

    /**
     * Implemented by the host. refreshList's flag says whether connected groups should be
     * refreshed too; connectGroup's boolean result is ignored by every call in this fragment.
     */
    public interface HandlerData {
        void refreshList(boolean isRefreshConnectedGroup);

        boolean connectGroup(GroupInfoBean item);

        void disconnectDevice(BluetoothGatt bluetoothGatt);
    }
}
