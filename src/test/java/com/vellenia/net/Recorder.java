package com.vellenia.net;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an AbsRequestBack that records its calls ("success", "error:msg", "buss:msg",
 * "relogin", "fail:msg") through the default chain, and checks each arrives on the main thread.
 */
public class Recorder<T> extends AbsRequestBack<T> {
    public final List<String> calls = new ArrayList<>();
    public T data;

    public Recorder() {
        super(false);
    }

    @Override
    public void requestSuccessBack(T data) {
        onMain();
        this.data = data;
        calls.add("success");
    }

    @Override
    public void requestErrorBack(String msg) {
        onMain();
        calls.add("error:" + msg);
        super.requestErrorBack(msg);
    }

    @Override
    public void requestBussFailBack(String msg) {
        onMain();
        calls.add("buss:" + msg);
        super.requestBussFailBack(msg);
    }

    @Override
    public void requestReLoginBack() {
        onMain();
        calls.add("relogin");
        super.requestReLoginBack();
    }

    @Override
    public void requestFailAlway(String msg) {
        calls.add("fail:" + msg);
    }

    private static void onMain() {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
    }

    /** Runs the main looper until the request ended (success or requestFailAlway). */
    public Recorder<T> await() {
        await(() -> calls.contains("success") || calls.stream().anyMatch(c -> c.startsWith("fail:")));
        return this;
    }

    /** Runs the main looper until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
