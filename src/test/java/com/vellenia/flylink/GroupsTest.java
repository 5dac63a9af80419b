package com.vellenia.flylink;

import static com.vellenia.start.AppStart.dialog;
import static com.vellenia.start.AppStart.idle;
import static com.vellenia.flylink.AppBench.tap;
import static com.vellenia.flylink.AppBench.texts;
import static com.vellenia.flylink.AppBench.typeAndConfirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    static final String L1 = AppStart.FLY_LINK;
    static final String L2 = AppStart.LBF30B;
    static final String L3 = AppBench.FLY_LINK_2;

    /**
     * AppBench.server is static and set by AppBench.start, so every test must start the app before
     * tearDown runs.
     */
    @After
    public void tearDown() {
        AppBench.server.stop();
    }

    /** CtrlGroupActivity, as the app started it: taps the given rows and saves. */
    private static void pickAndSave(int... rows) {
        // Runs the picker for a result over the main screen. Each row tap toggles that light, and
        // btn saves, which returns the result to the main screen.
        AppBench.over(CtrlGroupActivity.class, true, pick -> {
            RecyclerView list = pick.findViewById(R.id.rv_group);
            for (int row : rows) tap(list, row);
            pick.findViewById(R.id.btn).performClick();
        });
    }

    /**
     * One string per stored group, such as "Studio <L1> <L2>": the name followed by each member's
     * MAC in stored order.
     */
    private static List<String> stored() {
        List<String> groups = new ArrayList<>();
        for (GroupInfoBean group : SPUtils.getGroupList()) {
            StringBuilder text = new StringBuilder(group.getName());
            for (DeviceInfoBean device : group.getDevices()) text.append(' ').append(device.getMacAddress());
            groups.add(text.toString());
        }
        return groups;
    }

    /** A group stored earlier; members named "Fly link" except LBF30B. */
    private static GroupInfoBean group(String name, long created, String... members) {
        // Members are built without the connected flag, as stored data would be, and with the scan
        // name that matches each light.
        GroupInfoBean group = new GroupInfoBean(name, created);
        for (String mac : members) {
            group.getDevices().add(new DeviceInfoBean(mac.equals(L2) ? Constant.SCAN_NAME3 : Constant.SCAN_NAME2, mac, false));
        }
        return group;
    }

    @Test
    public void createRenameEditAddDelete() {
        MainActivity main = AppBench.connected(L1, L2);

        main.findViewById(R.id.iv_add_group).performClick();
        typeAndConfirm("Studio");
        // Rows 0 and 1 are the two connected lights, stored as L1 then L2.
        pickAndSave(0, 1);
        assertEquals(List.of("Studio " + L1 + " " + L2), stored());
        RecyclerView groups = main.findViewById(R.id.rv_group);
        assertEquals(List.of("Studio"), texts(groups, R.id.item_tv_title));

        tap(groups, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_rename).performClick();
        typeAndConfirm("Stage");
        assertEquals(List.of("Stage"), texts(groups, R.id.item_tv_title));

        tap(groups, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_edit).performClick();
        // Editing opens the picker with the current members checked, so tapping row 1 unchecks L2
        // and leaves only L1.
        pickAndSave(1);
        assertEquals(List.of("Stage " + L1), stored());

        // Checking L2 in the connected list offers Stage, which lacks L2; tapping the offer adds
        // L2 to the group.
        tap(main.findViewById(R.id.rv_connect_devices), 1);
        main.findViewById(R.id.iv_choose_group).performClick();
        RecyclerView offered = dialog().findViewById(R.id.dialog_rv);
        assertEquals(List.of("Stage"), texts(offered, R.id.item_tv_title));
        tap(offered, 0);
        assertEquals(List.of("Stage " + L1 + " " + L2), stored());

        tap(groups, 0, R.id.item_iv_more);
        dialog().findViewById(R.id.dialog_tv_del).performClick();
        // Deleting removes the group both from the list and from storage.
        assertEquals(List.of(), texts(groups, R.id.item_tv_title));
        assertEquals(List.of(), stored());
    }

    @Test
    public void selectedGroupConnectsItsLightsAndTakesTheCommands() {
        // Key is seeded with L1 and L2 before start, and only L3 is connected through the sheet.
        SPUtils.addGroup(group("Key", 1L, L1, L2));
        MainActivity main = AppBench.start();
        AppBench.connect(main, L3);

        tap(main.findViewById(R.id.rv_group), 0);
        // Selecting the group connects its members; 6 s covers both connections.
        idle(6000);
        assertTrue(LightBench.light(L1).isConnected());
        assertTrue(LightBench.light(L2).isConnected());

        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        // The command from row 1 goes only to the selected group's members, never to L3.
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
            // For each row, the shown name is "Key light" exactly when the row is L2.
            assertEquals(rows.get(i).getMacAddress().equals(L2), shown.get(i).equals("Key light"));
        }
        for (AliasBean alias : SPUtils.getAliasList()) {
            assertEquals(alias.getMacAddress().equals(L2), alias.getAlias().equals("Key light"));
        }
    }

    @Test
    public void groupMembersAreMatchedByMac() {
        String away = "C0:00:00:00:00:09";
        SPUtils.putGroupList(List.of(group("All", 1L, L1, L2, away), group("Other", 2L, L3)));
        MainActivity main = AppBench.connected(L1, L3);
        RecyclerView lights = main.findViewById(R.id.rv_connect_devices);

        tap(main.findViewById(R.id.rv_group), 0);
        idle(3000);
        // L1 was already connected, so selecting All does not connect it again (the count stays
        // 1), while L2 gets connected.
        assertEquals(1, LightBench.light(L1).connectCount());
        assertTrue(LightBench.light(L2).isConnected());
        main.findViewById(R.id.iv_light_control).performClick();
        idle(100);
        tap(main.findViewById(R.id.rv_light_choose), 2);
        idle(300);
        assertEquals(List.of("01320A8C0AFF00"), LightBench.light(L1).hexFrames());
        assertEquals(List.of("01320A8C0AFF00"), LightBench.light(L2).hexFrames());
        assertEquals(List.of(), LightBench.light(L3).hexFrames());

        main.findViewById(R.id.iv_device_manager).performClick();
        idle(100);
        // Checks L1 and L3. Each group lacks one of them, so the dialog offers both, Other before
        // All.
        tap(lights, 0);
        tap(lights, 1);
        main.findViewById(R.id.iv_choose_group).performClick();
        RecyclerView offered = dialog().findViewById(R.id.dialog_rv);
        assertEquals(List.of("Other", "All"), texts(offered, R.id.item_tv_title));
        tap(offered, 1);
        // Only L3 is appended to All; L1 is not duplicated, the away member is kept, and Other is
        // unchanged.
        assertEquals(List.of("All " + L1 + " " + L2 + " " + away + " " + L3, "Other " + L3), stored());
    }

    @Test
    public void aGroupMissingSeveralCheckedLightsIsOfferedOnce() {
        // Far lacks both checked lights but must be offered once, not once per missing light.
        SPUtils.putGroupList(List.of(group("Far", 1L, "C0:00:00:00:00:09")));
        MainActivity main = AppBench.connected(L1, L3);
        RecyclerView lights = main.findViewById(R.id.rv_connect_devices);
        tap(lights, 0);
        tap(lights, 1);
        main.findViewById(R.id.iv_choose_group).performClick();
        assertEquals(List.of("Far"), texts(dialog().findViewById(R.id.dialog_rv), R.id.item_tv_title));
    }

    @Test
    public void aliasesAreLookedUpByMac() {
        // Only L2 has a saved alias; the other two scanned rows show alias_default, and the scan
        // saves aliases for all three.
        SPUtils.putAliasList(List.of(new AliasBean("Desk", L2)));
        MainActivity main = AppBench.start();
        main.findViewById(R.id.iv_center).performClick();
        idle(100);
        RecyclerView scanned = AppStart.sheet().findViewById(R.id.dialog_rv);
        List<String> shown = texts(scanned, R.id.item_connected_device_name);
        List<DeviceInfoBean> rows = ((ScanDevicesAdapter) scanned.getAdapter()).getList();
        assertEquals(3, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i).getMacAddress().equals(L2) ? "Desk" : main.getString(R.string.alias_default), shown.get(i));
        }
        assertEquals(3, SPUtils.getAliasList().size());

        AppBench.connect(main, L2);
        // After connecting, the connected list shows L2 by its saved alias.
        assertEquals(List.of("Desk"), texts(main.findViewById(R.id.rv_connect_devices), R.id.item_tv_title));
    }
}
