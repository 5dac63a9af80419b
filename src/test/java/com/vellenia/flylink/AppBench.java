package com.vellenia.flylink;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.adapter.ScanDevicesAdapter;
import com.vellenia.standin.ble.LightBench;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does, with stand-in lights in range: the app started and its privacy
 * dialog accepted, lights connected through the scan sheet, rows tapped, names typed.
 */
final class AppBench {
    private AppBench() {
    }

    /** Lights named "Fly link" at these MACs, advertising; the app started, privacy accepted. */
    static MainActivity start(String... macs) {
        Application app = RuntimeEnvironment.getApplication();
        LightBench.setUp(app);
        for (String mac : macs) {
            LightBench.addLight(System.getProperty("lightName", Constant.SCAN_NAME2), mac, 0x0102);
        }
        System.out.println("light name " + LightBench.lights().get(0).name());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
        idle(100);
        return main;
    }

    /** Starts the app and connects each light through the scan sheet. */
    static MainActivity connected(String... macs) {
        MainActivity main = start(macs);
        connect(main, macs);
        return main;
    }

    /** Connects each light through the scan sheet (device tab, centre button, the light's row). */
    static void connect(MainActivity main, String... macs) {
        main.findViewById(R.id.iv_center).performClick();
        idle(100);
        Dialog sheet = dialog();
        for (String mac : macs) {
            RecyclerView list = sheet.findViewById(R.id.dialog_rv);
            List<DeviceInfoBean> rows = ((ScanDevicesAdapter) list.getAdapter()).getList();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getMacAddress().equals(mac)) tap(list, i);
            }
            idle(3000);
        }
        sheet.dismiss();
        idle(100);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps row i of a list (laid out first, so the row exists). */
    static void tap(RecyclerView list, int i) {
        layOut(list);
        clickable(list.findViewHolderForAdapterPosition(i).itemView).performClick();
    }

    /** Taps the view with this id in row i of a list. */
    static void tap(RecyclerView list, int i, int id) {
        layOut(list);
        list.findViewHolderForAdapterPosition(i).itemView.findViewById(id).performClick();
    }

    /** The text of the view with this id in each row of a list. */
    static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a name into the open edit dialog and confirms it. */
    static void typeAndConfirm(String text) {
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_et)).setText(text);
        edit.findViewById(R.id.dialog_btn_confirm).performClick();
        idle(100);
    }
}
