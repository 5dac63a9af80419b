/*
 * Runs the network SDK's request classes against an SjtyApiServer on a local port. Each test
 * points LocationData at the server and initialises NetInterface with product id 1001. Results
 * come back through Recorder, which logs each callback in order, and the test pumps the main
 * looper until a request has ended. The tests check the data returned, the parameters and cookies
 * the server saw, and how HTTP status, an unreachable host and an empty body map to callbacks.
 * They also cover storing and uploading crashes, usage logs with a cached district, file uploads
 * and finishing open activities.
 */
package com.vellenia.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.vellenia.host.SjtyApiServer;
import com.vellenia.net.api.NetDataAuth;
import com.vellenia.net.api.NetDataDevice;
import com.vellenia.net.api.NetDataHtml;
import com.vellenia.net.api.NetDataOta;
import com.vellenia.net.api.NetDataOtaFactory;
import com.vellenia.net.api.NetDateFile;
import com.vellenia.net.bean.ClientUserLoginVo;
import com.vellenia.net.bean.OtaFactory;
import com.vellenia.net.bean.OtaFile;
import com.vellenia.net.bean.ReBean;
import com.vellenia.net.bean.logic.District;
import com.vellenia.net.util.SessionUtil;
import com.vellenia.net.util.UseLogUtil;
import com.vellenia.util.PrivacyPolicyUserAgreementUtil;
import com.vellenia.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network SDK's jobs (L2) against the sjtyApi stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetSdkTest {
    private SjtyApiServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() {
        server = new SjtyApiServer();
        // start() returns the server's base URL, and every request path and expected page URL
        // below is built on it.
        base = server.start();
        LocationData.setFront(base);
        NetInterface.checkProduct = false;
        app = RuntimeEnvironment.getApplication();
        NetInterface.init(app, "1001", null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        // The crash tests install their own default handler, and init may wrap it, so it is reset
        // to keep it from leaking into later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void pageUrlComesFromServer() {
        Recorder<JsonElement> r = new Recorder<>();
        new NetDataHtml().getPrivacyPolicy("zh-CN", r);
        // The page URL is the server base joined with the page path and the asked language.
        assertEquals(base + "webHtml/html/privacy_policy.html?lang=zh-CN", ReBean.getString(r.await().data));
        // The product id given to init travels as a request parameter on every call.
        assertEquals("1001", server.lastRequest("html/getPrivacyPolicy").params.get("productId"));
    }

    @Test
    public void otaLatestVersionAboveAskedOneElseNull() {
        Recorder<JsonElement> r = new Recorder<>();
        // Asking with version 9 gets the newer version 10 file back.
        new NetDataOta().lastVersion("Fly link", "9", null, r);
        OtaFile file = ReBean.getBean(r.await().data, OtaFile.class);
        assertEquals(10, (int) file.getVersionNo());
        assertEquals("ota/fly_link_v10.ufw", file.getFileUrl());

        Recorder<JsonElement> none = new Recorder<>();
        // When the asked version is already the latest, the request still succeeds but carries no
        // data.
        new NetDataOta().lastVersion("Fly link", "10", false, none);
        assertEquals(Arrays.asList("success"), none.await().calls);
        assertNull(none.data);
        // A false Boolean for queryPublish is sent as the string "false"; the null passed earlier
        // is another case.
        assertEquals("false", server.lastRequest("ota/last").params.get("queryPublish"));
    }

    @Test
    public void factoryOtaList() {
        Recorder<JsonElement> r = new Recorder<>();
        new NetDataOtaFactory().getOtaFactoryList("1001", "BK3435", 2, r);
        List<OtaFactory> list = ReBean.getList(r.await().data, OtaFactory.class);
        assertEquals(1, list.size());
        assertEquals("BK", list.get(0).getFactory());
        // The int limit 2 is sent as the string "2".
        assertEquals("2", server.lastRequest("getOtaFactoryList").params.get("limit"));
    }

    @Test
    public void crashIsKeptUploadedAndThenCleared() {
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before init, so the crash handler that init sets up
        // passes crashes on to it, as the next assertions show.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        NetInterface.init(app, "1001", null, null);
        RuntimeException crash = new RuntimeException("boom");

        // The handler is called directly instead of throwing, so the test thread survives the
        // crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Arrays.asList(crash), handedOn);
        // The crash text is saved in preferences under "crash" before the call returns.
        assertTrue(SPUtil.getString("crash").contains("boom"));
        // The upload runs in the background, and the key is cleared only once the server has taken
        // the report.
        Recorder.await(() -> SPUtil.getString("crash") == null);
        JsonObject sent = server.crashes().get(0);
        assertEquals("1001", sent.get("productId").getAsString());
        assertTrue(sent.get("content").getAsString().contains("RuntimeException: boom"));
    }

    @Test
    public void crashKeptFromLastRunIsUploadedAtInit() {
        // A crash text left from an earlier run, in place before init, is sent during init.
        SPUtil.putString("crash", "old crash");
        NetInterface.init(app, "1001", null, null);
        Recorder.await(() -> SPUtil.getString("crash") == null);
        // The newest upload is checked, because the init in setUp may already have sent something.
        assertEquals("old crash", server.crashes().get(server.crashes().size() - 1).get("content").getAsString());
    }

    @Test
    public void usageLogWithPlaceAndDistrict() {
        PrivacyPolicyUserAgreementUtil.setAgreeed();
        SessionUtil.saveSession("SESSIONID=x");
        LocationManager lm = app.getSystemService(LocationManager.class);
        // An enabled GPS provider with a simulated fix at 22.5, 113.9 gives the usage log its
        // coordinates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(113.9);
        shadowOf(lm).simulateLocation(here);

        UseLogUtil.addUseLog();
        // Waits for both results: the pending "userLog" entry cleared after upload, and the
        // district cached under a key built from latitude and longitude, which here is
        // DISTRICT_22.5_113.9.
        Recorder.await(() -> SPUtil.getString("userLog") == null && SPUtil.getString("DISTRICT_22.5_113.9") != null);
        JsonObject log = server.usageLogs().get(0);
        assertEquals("22.5", log.get("latitude").getAsString());
        assertEquals("Android", log.get("clientPlatform").getAsString());
        assertEquals("1001", log.get("productId").getAsString());
        assertEquals("V:1.0", log.get("versionNo").getAsString());
        // The saved session is sent as the Cookie header.
        assertEquals("SESSIONID=x", server.lastRequest("appUsedLog/add").cookie);
        District district = ReBean.getDateGson().fromJson(SPUtil.getString("DISTRICT_22.5_113.9"), District.class);
        assertEquals("Shenzhen", district.getCity());
    }

    @Test
    public void deviceFirstUseKeptAndReadBack() {
        Recorder<JsonElement> first = new Recorder<>();
        new NetDataDevice().fisrtUsed("AA:BB:CC:DD:EE:FF", first);
        first.await();
        Recorder<JsonElement> read = new Recorder<>();
        new NetDataDevice().getFisrtUsed("AA:BB:CC:DD:EE:FF", read);
        // The first-use record read back must equal the one stored.
        assertEquals(first.data, read.await().data);
        assertNotNull(read.data.getAsJsonObject().get("startUseTime"));
    }

    @Test
    public void fileUpload() throws Exception {
        File file = new File(app.getCacheDir(), "shot.jpg");
        // Bytes 0xff, 0xd8 and 0x80 are negative as Java bytes, so the test also checks that
        // binary data comes through the multipart upload unchanged.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 0, 1, 2, (byte) 0x80};
        Files.write(file.toPath(), bytes);
        Recorder<JsonElement> r = new Recorder<>();
        new NetDateFile().add(file, r);
        assertEquals("shot.jpg", r.await().data.getAsJsonObject().get("fileName").getAsString());
        SjtyApiServer.Upload upload = server.uploads().get(0);
        assertEquals("file", upload.field);
        assertArrayEquals(bytes, upload.bytes);
        assertEquals("1001", upload.params.get("productId"));
    }

    @Test
    public void signInWithCodeThenSessionChecks() {
        Recorder<String> code = new Recorder<>();
        new NetDataAuth().getCode("new@example.com", 0, code);
        assertEquals(app.getString(R.string.net_success), code.await().data);
        // Asking for a code already stores a session cookie, and the login that follows relies on
        // it.
        assertTrue(SessionUtil.getCookie().startsWith("SESSIONID="));

        ClientUserLoginVo vo = new ClientUserLoginVo();
        vo.contactKey = "new@example.com";
        vo.code = "123456";
        Recorder<String> login = new Recorder<>();
        new NetDataAuth().loginReg(vo, login);
        assertEquals(Arrays.asList("success"), login.await().calls);

        Recorder<JsonElement> check = new Recorder<>();
        new NetDataAuth().inspectToken(check);
        assertEquals(Arrays.asList("success"), check.await().calls);
    }

    @Test
    public void passwordSignIn() {
        Recorder<String> wrong = new Recorder<>();
        new NetDataAuth().loginWithPwd("demo@example.com", "nope", wrong);
        String msg = app.getString(R.string.net_failed_400);
        // A rejected password gives a business failure with the 400 message, followed by the final
        // fail callback with the same text.
        assertEquals(Arrays.asList("buss:" + msg, "fail:" + msg), wrong.await().calls);

        Recorder<String> right = new Recorder<>();
        new NetDataAuth().loginWithPwd("demo@example.com", "demo1234", right);
        assertEquals(Arrays.asList("success"), right.await().calls);
        assertTrue(SessionUtil.hasCookie());
    }

    @Test
    public void statusMapsToCallback() {
        // answer() makes the server return this status for a path, which drives the three mappings
        // below.
        server.answer("html/getQa", 401);
        server.answer("ota/last", 500);
        server.answer("otaFactory/addFinish", 503);
        Recorder<JsonElement> relogin = new Recorder<>();
        new NetDataHtml().getQA(null, null, relogin);
        Recorder<JsonElement> serverError = new Recorder<>();
        new NetDataOta().lastVersion("Fly link", null, null, serverError);
        Recorder<JsonElement> other = new Recorder<>();
        new NetDataOtaFactory().addFinish("1", 3, other);

        String login = app.getString(R.string.net_need_login);
        // A 401 answer asks for a fresh login and then ends with the need-login message.
        assertEquals(Arrays.asList("relogin", "fail:" + login), relogin.await().calls);
        String s500 = app.getString(R.string.net_failed_500);
        assertEquals(Arrays.asList("buss:" + s500, "fail:" + s500), serverError.await().calls);
        // Any status without its own message uses the generic text formatted with the status
        // number, here 503.
        String s503 = app.getString(R.string.net_failed_other, 503);
        assertEquals(Arrays.asList("buss:" + s503, "fail:" + s503), other.await().calls);
    }

    @Test
    public void unreachableServerReachesRequestFailAlwayWithToast() {
        // With the server stopped, the connection itself fails and never reaches a status mapping.
        server.stop();
        List<String> failed = new ArrayList<>();
        // Only requestFailAlway is overridden, so the default chain handles the rest and shows the
        // toast checked below.
        new NetDataHtml().getProtocol(null, new AbsRequestBack<JsonElement>() {
            @Override
            public void requestFailAlway(String msg) {
                failed.add(msg);
            }
        });
        Recorder.await(() -> !failed.isEmpty());
        assertEquals(Arrays.asList(app.getString(R.string.net_on_failure)), failed);
        assertEquals(app.getString(R.string.net_on_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void absentSessionAsksReloginWithoutRequest() {
        assertNull(SPUtil.getString("SESSION"));
        Recorder<JsonElement> r = new Recorder<>();
        new NetDataAuth().inspectToken(r);
        // The calls are checked without awaiting, because with no stored session the relogin
        // happens at once and no request reaches the server.
        assertEquals(Arrays.asList("relogin", "fail:" + app.getString(R.string.net_need_login)), r.calls);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void unreadableAnswerEndsInError() throws Exception {
        // Port 0 lets the system pick a free port. The handler answers 200 with a length of -1,
        // which means an empty body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        empty.start();
        LocationData.setFront("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            Recorder<String> pwd = new Recorder<>();
            new NetDataAuth().loginWithPwd("demo@example.com", "demo1234", pwd);
            Recorder<String> code = new Recorder<>();
            new NetDataAuth().getCode("new@example.com", 0, code);
            Recorder<String> tripartite = new Recorder<>();
            new NetDataAuth().loginWithTripartite(new ClientUserLoginVo(), tripartite);
            String msg = app.getString(R.string.net_on_failure);
            // An empty body cannot be read as an answer, so each auth call reports an error and
            // then fails with the on-failure message.
            List<String> error = Arrays.asList("error:" + msg, "fail:" + msg);
            assertEquals(error, pwd.await().calls);
            assertEquals(error, code.await().calls);
            assertEquals(error, tripartite.await().calls);
        } finally {
            // The server is stopped in finally, so it goes down even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void finishAllWithoutLoginScreenFinishesOpenOnes() {
        Activity one = Robolectric.buildActivity(Activity.class).create().get();
        Activity two = Robolectric.buildActivity(Activity.class).create().get();
        // finishAll(false) must finish every activity still open, including plain ones not started
        // through the SDK.
        NetInterface.finishAll(false);
        assertTrue(one.isFinishing());
        assertTrue(two.isFinishing());
    }
}
