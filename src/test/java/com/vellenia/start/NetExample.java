package com.vellenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.LocationData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.api.NetDataAppCrash;
import com.vellenia.net.api.NetDataAuth;
import com.vellenia.net.api.NetDataHtml;
import com.vellenia.net.api.NetDataOta;
import com.vellenia.net.api.NetDataOtaFactory;
import com.vellenia.net.bean.OtaFactory;
import com.vellenia.net.bean.OtaFile;
import com.vellenia.net.bean.ReBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * L2 example: the network SDK against the sjtyApi stand-in, printing what it gets.
 * mvn -B test -Dtest=com.vellenia.start.NetExample -DskipJlota=true
 */
@RunWith(RobolectricTestRunner.class)
public class NetExample {
    /**
     * One flag for all calls; a second request in flight at the same time would let await return
     * early.
     */
    private boolean done;

    /** Prints the answer and lets the main looper run until it came. */
    private <T> AbsRequestBack<T> print(String what) {
        done = false;
        return new AbsRequestBack<T>() {
            @Override
            public void requestSuccessBack(T data) {
                System.out.println(what + ": " + data);
                done = true;
            }

            @Override
            public void requestFailAlway(String msg) {
                System.out.println(what + " failed: " + msg);
                done = true;
            }
        };
    }

    /**
     * No timeout: it returns only after one of print's callbacks has set done.
     */
    private void await() throws InterruptedException {
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        SjtyApiServer server = new SjtyApiServer();
        // The base URL is set before init and before any NetData object is made.
        LocationData.setFront(server.start());
        System.out.println("sjtyApi stand-in at " + server.baseUrl());
        NetInterface.checkProduct = false;
        NetInterface.init(RuntimeEnvironment.getApplication(), "1001", null, null);

        new NetDataHtml().getPrivacyPolicy(null, print("privacy policy page"));
        await();
        new NetDataHtml().getProtocol(null, print("user agreement page"));
        await();

        AbsRequestBack<JsonElement> ota = print("ota/last JSON");
        new NetDataOta().lastVersion("Fly link", "5", null, new AbsRequestBack<JsonElement>() {
            @Override
            public void requestSuccessBack(JsonElement data) {
                OtaFile file = ReBean.getBean(data, OtaFile.class);
                System.out.println("latest firmware of Fly link above 5: version " + file.getVersionNo() + " (" + file.getVersionName()
                        + "), " + LocationData.getFILE_BASE_URL() + file.getFileUrl());
                ota.requestSuccessBack(data);
            }
        });
        await();

        AbsRequestBack<JsonElement> list = print("factory list JSON");
        new NetDataOtaFactory().getOtaFactoryList("1001", null, 10, new AbsRequestBack<JsonElement>() {
            @Override
            public void requestSuccessBack(JsonElement data) {
                for (OtaFactory f : ReBean.getList(data, OtaFactory.class)) {
                    System.out.println("factory OTA: " + f.getProductSub() + " by " + f.getFactory() + ", BLE name " + f.getBleName());
                }
                list.requestSuccessBack(data);
            }
        });
        await();

        new NetDataAppCrash().add("java.lang.IllegalStateException: example crash", print("crash upload"));
        await();
        System.out.println("crashes the server keeps: " + server.crashes());

        new NetDataAuth().loginWithPwd("demo@example.com", "demo1234", print("sign-in demo@example.com"));
        await();
        server.stop();
    }
}
