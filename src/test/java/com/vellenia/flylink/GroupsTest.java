package com.vellenia.flylink;

import static com.vellenia.start.AppStart.dialog;
import static com.vellenia.start.AppStart.idle;
import static com.vellenia.flylink.AppBench.tap;
import static com.vellenia.flylink.AppBench.texts;
import static com.vellenia.flylink.AppBench.typeAndConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.bean.AliasBean;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.ui.activity.CtrlGroupActivity;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.adapter.ScanDevicesAdapter;
import com.vellenia.flylink.utils.SPUtils;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.start.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    static final String L1 = AppStart.FLY_LINK;
    static final String L2 = AppStart.LBF30B;
    static final String L3 = AppBench.FLY_LINK_2;

    @After
    public void tearDown() {
        AppBench.server.stop();
    }

    /** Opens CtrlGroupActivity as the app started it, taps the given rows, saves, hands the result back. */
    private static void pickAndSave(MainActivity main, int... rows) {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        CtrlGroupActivity pick = Robolectric.buildActivity(CtrlGroupActivity.class, intent).setup().get();
        RecyclerView list = pick.findViewById(R.id.rv_group);
        for (int row : rows) tap(list, row);
        pick.findViewById(R.id.btn).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(pick).getResultCode(), null);
        idle(100);
    }

    private static List<String> stored() {
        List<String> groups = new ArrayList<>();
        for (GroupInfoBean group : SPUtils.getGroupList()) {
            StringBuilder text = new StringBuilder(group.getName());
            for (DeviceInfoBean device : group.getDevices()) text.append(' ').append(device.getMacAddress());
            groups.add(text.toString());
        }
        return groups;
    }

    @Test
    public void createRenameEditAddDelete() {
        MainActivity main = AppBench.connected(L1, L2);

        main.findViewById(R.id.iv_add_group).performClick();
        typeAndConfirm("Studio");
        pickAndSave(main, 0, 1);
        assertEquals(List.of("Studio " + L1 + " " + L2), stored());
        RecyclerView groups = main.findViewById(R.id.rv_group);
        assertEquals(List.of("Studio"), texts(groups, R.id.item_tv_title));

        tap(groups, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_rename).performClick();
        typeAndConfirm("Stage");
        assertEquals(List.of("Stage"), texts(groups, R.id.item_tv_title));

        tap(groups, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_edit).performClick();
        pickAndSave(main, 1);
        assertEquals(List.of("Stage " + L1), stored());

        tap(main.findViewById(R.id.rv_connect_devices), 1);
        main.findViewById(R.id.iv_choose_group).performClick();
        RecyclerView offered = dialog().findViewById(R.id.dialog_rv);
        assertEquals(List.of("Stage"), texts(offered, R.id.item_tv_title));
        tap(offered, 0);
        assertEquals(List.of("Stage " + L1 + " " + L2), stored());

        tap(groups, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_del).performClick();
        assertEquals(List.of(), texts(groups, R.id.item_tv_title));
        assertEquals(List.of(), stored());
    }

    @Test
    public void selectedGroupConnectsItsLightsAndTakesTheCommands() {
        GroupInfoBean key = new GroupInfoBean("Key", 1L);
        key.setDevices(List.of(new DeviceInfoBean(Constant.SCAN_NAME2, L1, false), new DeviceInfoBean(Constant.SCAN_NAME3, L2, false)));
        SPUtils.addGroup(key);
        MainActivity main = AppBench.start();
        AppBench.connect(main, L3);

        tap(main.findViewById(R.id.rv_group), 0);
        idle(6000);
        assertTrue(LightBench.light(L1).isConnected());
        assertTrue(LightBench.light(L2).isConnected());

        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        tap(main.findViewById(R.id.rv_light_choose), 1);
        idle(300);
        assertEquals(List.of("01190A8C0AFF00"), LightBench.light(L1).hexFrames());
        assertEquals(List.of("01190A8C0AFF00"), LightBench.light(L2).hexFrames());
        assertEquals(List.of(), LightBench.light(L3).hexFrames());
    }

    @Test
    public void renamedLightKeepsItsAlias() {
        MainActivity main = AppBench.connected(L2);
        RecyclerView lights = main.findViewById(R.id.rv_connect_devices);
        tap(lights, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_rename).performClick();
        typeAndConfirm("Key light");

        assertEquals(List.of("Key light"), texts(lights, R.id.item_tv_title));
        main.findViewById(R.id.iv_center).performClick();
        idle(100);
        RecyclerView scanned = AppStart.sheet().findViewById(R.id.dialog_rv);
        List<String> shown = texts(scanned, R.id.item_connected_device_name);
        List<DeviceInfoBean> rows = ((ScanDevicesAdapter) scanned.getAdapter()).getList();
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).getMacAddress().equals(L2), shown.get(i).equals("Key light"));
        }
        for (AliasBean alias : SPUtils.getAliasList()) {
            assertEquals(alias.getMacAddress().equals(L2), alias.getAlias().equals("Key light"));
        }
    }
}
