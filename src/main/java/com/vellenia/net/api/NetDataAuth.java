/*
 * Wraps the account endpoints: session check, verification code, login by code, password or third
 * party, registration, contact and password changes, and logout. Most methods fill a form map that
 * carries the product id from NetInterface and hand it to the inherited postDual or postJsonDual.
 * The password, code-request and third-party methods instead run their own OkHttp post inside
 * ThreadPool.execute and parse the body into ReBean themselves. Session state lives in
 * SessionUtil: those three save it from the Response on a body status of 200 or 201, while
 * loginReg saves it from the body. loginReg and regWithAll send nothing until a cookie is stored.
 */
package com.vellenia.net.api;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetData;
import com.vellenia.net.NetInterface;
import com.vellenia.net.R;
import com.vellenia.net.bean.ClientUserLoginVo;
import com.vellenia.net.bean.ReBean;
import com.vellenia.net.okHttp.CallBackUtil;
import com.vellenia.net.okHttp.OkhttpUtil;
import com.vellenia.net.thread.ThreadPool;
import com.vellenia.net.util.ContextUtil;
import com.vellenia.net.util.SessionUtil;
import com.vellenia.net.util.UseLogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户相关接口
 */
public class NetDataAuth extends NetData {
    /**
     * Time in milliseconds of the last accepted code request. It is static, so the throttle in
     * getCode is shared by every NetDataAuth instance. Its start value of zero lets the first call
     * through.
     */
    private static long getCodeTime = 0;

    /**
     * 校验token POST_CHECK_SESSION_URL
     *
     * @param back 异步回调
     *             没有保存的Session时回调requestReLoginBack
     */
    public void inspectToken(AbsRequestBack<JsonElement> back) {
        Log.v("DESC", "自动登录检查Token是否有效");
        // Without a stored cookie there is nothing to check, so the re-login callback fires at
        // once and no request is sent.
        if (SessionUtil.getCookie() == null) {
            back.requestReLoginBack();
            return;
        }
        postDual(POST_CHECK_SESSION_URL, null, null, back);
    }

    /**
     * 全用户信息登录注册 LOGIN_REG
     *
     * @param clientUserLoginVo 登录实体类
     * @param requestBack       异步回调
     *                          成功:保存Session并返回成功提示
     *                          失败:回调requestFailAlway
     */
    public void loginReg(ClientUserLoginVo clientUserLoginVo, final AbsRequestBack<String> requestBack) {
        Log.v("DESC", "全用户信息登录注册");
        // A code-based login needs a cookie held by SessionUtil, and getCode saves one from its
        // response. Without a cookie only a toast is shown and the callback is never called.
        if (SessionUtil.getCookie() == null) {
            Toast.makeText(NetInterface.getContext(), R.string.net_need_fisrt_code, Toast.LENGTH_LONG).show();
            return;
        }
        // Only a null code is refused here; an empty string is still sent to the server.
        if (clientUserLoginVo.code == null) {
            Toast.makeText(NetInterface.getContext(), R.string.net_need_input_code, Toast.LENGTH_LONG).show();
            return;
        }
        // The product id is always overwritten with the current one before the bean is turned into
        // form fields, so any value the caller set is replaced.
        clientUserLoginVo.productId = NetInterface.getProductId();
        Map<String, String> formData = clientUserLoginVo.getParamsMap();
        // This inner callback adapts the JsonElement result to the String callback the caller
        // passed. Only success and requestFailAlway are overridden to forward, and each checks
        // requestBack for null first.
        postJsonDual(LOGIN_REG, formData, null, new AbsRequestBack<JsonElement>() {
            @Override
            public void requestSuccessBack(JsonElement response) {
                super.requestSuccessBack(response);
                // Here the session comes from the response body as a string, not from the HTTP
                // Response as in the password login. It is saved before the caller is told of
                // success.
                final String session = ReBean.getString(response);
                SessionUtil.saveSession(session);
                if (requestBack != null) {
                    requestBack.requestSuccessBack(NetInterface.getContext().getString(R.string.net_success));
                }
            }

            @Override
            public void requestFailAlway(String msg) {
                super.requestFailAlway(msg);
                if (requestBack != null) {
                    requestBack.requestFailAlway(msg);
                }
            }
        });
    }

    /**
     * 用验证码注册登录
     *
     * @param contactKey 手机或邮箱
     * @param code       验证码
     * @param userName   用户名
     * @param age        年龄，可不传
     * @param requestBack   回调
     */
    @Deprecated
    public void loginAndRegiWithCode(String contactKey, String code, String userName, Integer age, final AbsRequestBack<String> requestBack) {
        Log.v("DESC", "用验证码注册登录");
        ClientUserLoginVo clientUserLoginVo = new ClientUserLoginVo();
        clientUserLoginVo.contactKey = contactKey;
        clientUserLoginVo.code = code;
        clientUserLoginVo.userName = userName;
        clientUserLoginVo.age = age;
        // Builds the bean and defers to loginReg, so the cookie check and the null-code check
        // apply here too.
        loginReg(clientUserLoginVo, requestBack);
    }

    /**
     * 账户密码登录 POST_LOG_IN_URL
     *
     * @param account       手机或邮箱
     * @param password      密码
     * @param requestBack   回调
     *                      成功:状态200或201
     *                      失败:返回错误码给requestBack
     */
    public void loginWithPwd(String account, String password, final AbsRequestBack<String> requestBack) {
        Log.v("DESC", "账号密码登录");
        // The three fields are contactKey, productId and password; a TreeMap keeps them in key
        // order.
        Map<String, String> formData = new TreeMap<>();
        formData.put("contactKey", account);
        formData.put("productId",NetInterface.getProductId());
        formData.put("password", password);
        // The post is started inside a Runnable given to ThreadPool.execute, not through the
        // inherited helpers, so this method reads and judges the response itself.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtil.okHttpPost(POST_LOG_IN_URL, formData, null, new CallBackUtil.CallBackDefault() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.e("fail", e.toString());
                        requestBack.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String result = response.body().string();
                            Log.e("su", result);
                            ReBean reBean = ReBean.getDateGson().fromJson(result,ReBean.class);
                            // Success is decided by the status inside the JSON body, not by the
                            // HTTP code. A body status of 200 or 201 counts as success, while a
                            // body with status 401 goes to reqFail with 401.
                            if (reBean.getStatus() == 200||reBean.getStatus() == 201) {
                                //保存Session
                                SessionUtil.saveSession(response);
                                requestBack.requestSuccessBack(NetInterface.getContext().getString(R.string.net_success));
                            }else {
                                reqFail(reBean.getStatus(),requestBack);
                            }
                        } catch (Exception e) {
                            // Errors in reading or parsing the body end here and are reported with
                            // the same network-failure message as onFailure.
                            Log.e("sjty net",e.getMessage(),e);
                            requestBack.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * 接口获取验证码，60秒内不能重复获取
     *
     * @param contactKey    手机或邮箱
     * @param requestBack   回调
     */
    public void getCode(String contactKey, final AbsRequestBack<String> requestBack) {
        // A window of 60 seconds is used as the default throttle.
        getCode(contactKey, 60, requestBack);
    }

    /**
     * 接口获取验证码
     *
     * @param contactKey    手机或邮箱
     * @param time          限制频繁操作的时间(秒)
     * @param requestBack   回调
     *                      成功:状态200或201
     *                      失败:返回错误码给requestBack
     */
    public void getCode(String contactKey, int time, AbsRequestBack<String> requestBack) {
        Log.v("DESC", "获取验证码\ncontactKey 邮箱或电话");
        // Throttle check. With a time of 60 and the last accepted call 30000 ms ago, 30000 <
        // 60000, so the request is refused through requestBussFailBack and nothing is sent.
        if (System.currentTimeMillis() - getCodeTime < time * 1000) {
            requestBack.requestBussFailBack(NetInterface.getContext().getString(R.string.frequent_operation));
            return;
        }
        // The timestamp is taken before the request, so even a call that later fails blocks
        // another one for the whole window.
        getCodeTime = System.currentTimeMillis();
        final Map<String, String> formData = new HashMap<>();
        formData.put("contactKey", contactKey);
        formData.put("productId",NetInterface.getProductId());
        // The device's language code, such as "en", is sent together with a fixed simulation value
        // of "0".
        formData.put("language", Locale.getDefault().getLanguage());
        formData.put("simulation", "0");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                OkhttpUtil.okHttpPost(GET_CODE, formData, null, new CallBackUtil.CallBackDefault() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        requestBack.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String str = response.body().string();
                            Log.e("code", str);
                            ReBean reBean = ReBean.getDateGson().fromJson(str,ReBean.class);
                            if (reBean.getStatus() == 200|| reBean.getStatus() == 201) {
                                // As in loginWithPwd, a body status of 200 or 201 stores the
                                // session from this Response before success is reported.
                                SessionUtil.saveSession(response);
                                requestBack.requestSuccessBack(NetInterface.getContext().getString(R.string.net_success));
                            }else {
                                reqFail(reBean.getStatus(),requestBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            requestBack.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * 重置密码//只有配置好的产品才能用 RESET_PWD_BY_CONTACTKEY
     *
     * @param contactKey  手机或邮箱
     * @param requestBack 回调
     */
    public void resetPwdByContactKey(String contactKey, final AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "重置密码\n只有配置好的产品才能用");
        Map<String, String> formData = new HashMap<>();
        formData.put("contactKey", contactKey);
        formData.put("productId",NetInterface.getProductId());
        // Unlike getCode, the language here is fixed to en_US instead of being read from the
        // device locale.
        formData.put("language", "en_US");
        formData.put("simulation", "0");
        postDual(RESET_PWD_BY_CONTACTKEY, formData, null, requestBack);
    }

    /**
     * 全用户信息的注册  POST_REGIST_WITH_ALL_URL
     *
     * @param clientUserLoginVo 实体类
     * @param requestBack       回调
     */
    public void regWithAll(ClientUserLoginVo clientUserLoginVo, final AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "全用户信息的注册");
        // The preconditions match loginReg: a stored cookie and a non-null code. If either is
        // missing, only a toast is shown and requestBack is never called.
        if (SessionUtil.getCookie() == null) {
            Toast.makeText(NetInterface.getContext(), R.string.net_need_fisrt_code, Toast.LENGTH_LONG).show();
            return;
        }
        if (clientUserLoginVo.code == null) {
            Toast.makeText(NetInterface.getContext(), R.string.net_need_input_code, Toast.LENGTH_LONG).show();
            return;
        }
        // The product id is forced to the current one, and this method itself saves no session.
        // The reply goes to requestBack as a JsonElement.
        clientUserLoginVo.productId = NetInterface.getProductId();
        Map<String, String> formData = clientUserLoginVo.getParamsMap();
        postJsonDual(POST_REGIST_WITH_ALL_URL, formData, null, requestBack);
    }

    /**
     * 账号密码验证码用户注册 POST_REGIST_URL
     *
     * @param account       手机或邮箱
     * @param password      密码
     * @param code          验证码
     * @param requestBack   回调
     */
    @Deprecated
    public void regPassAndCode(String account, String password, String code, final AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "账号密码验证码用户注册");
        Map<String, String> formData = new HashMap<>();
        formData.put("contactKey", account);
        formData.put("productId",NetInterface.getProductId());
        formData.put("password", password);
        formData.put("code", code);
        postDual(POST_REGIST_URL, formData, null, requestBack);
    }


    /**
     * 修改邮箱或者电话号码 UDPATE_PHONE_EMAIL_BY_CODE
     *
     * @param contactKey  邮箱或者电话
     * @param code        验证码
     * @param requestBack 回调
     */
    public void updatePhoneEmailByCode(String contactKey, String code, final AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "修改邮箱或者电话号码");
        Map<String, String> formData = new HashMap<>();
        formData.put("contactKey", contactKey);
        formData.put("productId",NetInterface.getProductId());
        formData.put("code", code);
        postDual(UDPATE_PHONE_EMAIL_BY_CODE, formData, null, requestBack);
    }

    /**
     * 用code修改密码 POST_RESET_URL
     *
     * @param contactKey  邮箱或电话
     * @param newPassword 密码
     * @param code        验证码
     * @param requestBack 回调
     */
    public void passwordReset(String contactKey, String newPassword, String code, final AbsRequestBack<JsonElement> requestBack) {
        Log.v("DESC", "用code修改密码");
        Map<String, String> formData = new HashMap<>();
        formData.put("contactKey", contactKey);
        formData.put("productId",NetInterface.getProductId());
        formData.put("newPwd", newPassword);
        formData.put("code", code);
        // The new password goes under the server field newPwd, not password.
        postDual(POST_RESET_URL, formData, null, requestBack);
    }

    /**
     * 第三方登录
     *
     * @param tripartiteLoginKey  第三方返回的唯一标识
     * @param tripartiteLoginType 第三方类型
     * @param name                昵称
     * @param requestBack         回调
     */
    @Deprecated
    public void loginWithTripartite(String tripartiteLoginKey, String name, String tripartiteLoginType, final AbsRequestBack requestBack) {
        Log.v("DESC", "第三方登录\n填入了电话号码或者邮箱会合并账号");
        ClientUserLoginVo clientUserLoginVo = new ClientUserLoginVo();
        clientUserLoginVo.name = name;
        clientUserLoginVo.tripartiteLoginType = tripartiteLoginType;
        clientUserLoginVo.tripartiteLoginKey = tripartiteLoginKey;
        // Delegates to the bean overload; only name, type and key are set, and every other bean
        // field keeps its default.
        loginWithTripartite(clientUserLoginVo, requestBack);
    }

    /**
     * 第三方登录 LOGIN_WITH_TRIPARTITE
     *
     * @param clientUserLoginVo 登录的实体类
     * @param requestBack       回调
     *                          成功:状态200或201
     *                          失败:返回错误码给requestBack
     */
    public void loginWithTripartite(final ClientUserLoginVo clientUserLoginVo, final AbsRequestBack requestBack) {
        Log.v("DESC", "第三方登录\n填入了电话号码或者邮箱会合并账号");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The whole bean is serialized with ReBean's date Gson and posted as a JSON body,
                // instead of being flattened into form fields as loginReg does with getParamsMap.
                // Its fields are sent exactly as the caller set them.
                OkhttpUtil.okHttpPostJson(LOGIN_WITH_TRIPARTITE, ReBean.getDateGson().toJson(clientUserLoginVo), null, new CallBackUtil.CallBackDefault() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        requestBack.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            String result = response.body().string();
                            Log.e("code", result);
                            ReBean reBean = ReBean.getDateGson().fromJson(result,ReBean.class);
                            if (reBean.getStatus() == 200||reBean.getStatus() == 201) {
                                // A body status of 200 or 201 stores the session from this
                                // Response, as in the other direct posts.
                                SessionUtil.saveSession(response);
                                requestBack.requestSuccessBack(NetInterface.getContext().getString(R.string.net_success));
                            }else {
                                reqFail(reBean.getStatus(),requestBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            requestBack.requestErrorBack(NetInterface.getContext().getString(R.string.net_on_failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        Log.v("DESC", "推出登录\n上报日志\n移除SESSIOn（应该调用退出接口）\n退出到登录界面");
        // The use log is added first, while the session is still stored. SessionUtil.remove then
        // clears the session, and only after that is the login screen opened.
        UseLogUtil.addUseLog();
        SessionUtil.remove();
        ContextUtil.goRelogin();//跳转登录页面
    }
}
