package com.vellenia.flylink;

import static com.vellenia.start.AppStart.dialog;
import static com.vellenia.start.AppStart.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jieli.OtaPresenter2;
import com.jieli.otasdk.tool.ota.ble.BleManager;
import com.vellenia.flylink.bean.DeviceInfoBean;
import com.vellenia.flylink.ui.activity.MainActivity;
import com.vellenia.flylink.ui.adapter.ScanDevicesAdapter;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.standin.ble.LightBench;
import com.vellenia.start.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Drives the app as a user does, on AppStart's stand-ins (lights AppStart.FLY_LINK and
 * AppStart.LBF30B, the server): the app started and its privacy dialog accepted, lights connected
 * through the scan sheet, rows tapped, names typed.
 */
final class AppBench {
    /** A second "Fly link" light, for jobs that need three. */
    static final String FLY_LINK_2 = "C0:00:00:00:00:03";
    static SjtyApiServer server;
    static ActivityController<MainActivity> mainScreen;

    private AppBench() {
    }

    /** The stand-ins (and FLY_LINK_2) in range, the app started, privacy accepted. */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The JL OTA singletons outlive a test's Application; a new process starts without them.
        OtaPresenter2.getInstance(app).destroySelf();
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        server = AppStart.standIns(app);
        LightBench.addLight(Constant.SCAN_NAME2, FLY_LINK_2, 0x0102);
        shadowOf(app).grantPermissions(AppStart.PERMISSIONS);
        // Screens are started only when the manifest declares them, as on a device.
        shadowOf(app).checkActivities(true);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        idle(100);
        dialog().findViewById(com.vellenia.net.R.id.net_py_agree).performClick();
        idle(100);
        return main;
    }

    /**
     * Runs the activity the main screen started (for a result when asked) over it, the way the
     * system does: the main screen pauses and stops, and on return gets the result and resumes.
     */
    static <T extends Activity> void over(Class<T> screen, boolean forResult, Consumer<T> use) {
        MainActivity main = mainScreen.get();
        Intent intent = forResult ? shadowOf(main).getNextStartedActivityForResult().intent : shadowOf(main).getNextStartedActivity();
        mainScreen.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        use.accept(controller.get());
        idle(100);
        controller.pause().stop().destroy();
        if (forResult) shadowOf(main).receiveResult(intent, shadowOf(controller.get()).getResultCode(), null);
        mainScreen.restart().resume();
        idle(100);
    }

    /** Starts the app and connects these lights through the scan sheet. */
    static MainActivity connected(String... macs) {
        MainActivity main = start();
        connect(main, macs);
        return main;
    }

    /** Connects each light through the scan sheet (device tab, centre button, the light's row). */
    static void connect(MainActivity main, String... macs) {
        main.findViewById(R.id.iv_center).performClick();
        idle(100);
        Dialog sheet = AppStart.sheet();
        RecyclerView list = sheet.findViewById(R.id.dialog_rv);
        for (String mac : macs) {
            List<DeviceInfoBean> rows = ((ScanDevicesAdapter) list.getAdapter()).getList();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getMacAddress().equals(mac)) tap(list, i);
            }
            idle(3000);
        }
        sheet.findViewById(R.id.dialog_iv_close).performClick();
        idle(100);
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

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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

    /**
     * The user waits a moment between two changes: the controls throttle by the wall clock
     * (200 ms) and send from the main looper (200 ms later).
     */
    static void pause() {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle(300);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a finger from the view's centre to this point (fractions of its width and height), in steps. */
    static void drag(View view, float toX, float toY) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + (toX * view.getWidth() - x) * i / 5, y + (toY * view.getHeight() - y) * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, toX * view.getWidth(), toY * view.getHeight());
    }

    /** Types a name into the open edit dialog and confirms it. */
    static void typeAndConfirm(String text) {
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.dialog_et)).setText(text);
        edit.findViewById(R.id.dialog_btn_confirm).performClick();
        idle(100);
    }
}
