/*
 * Reads and writes the request token and the cookie session string in SPUtil under fixed keys. The
 * has* checks treat blank or missing values as absent, and remove clears both entries.
 */
package com.vellenia.net.util;

import android.util.Log;

import com.vellenia.util.SPUtil;

import okhttp3.Response;

public class SessionUtil {
  /**
   * 请求token
   */
  public static String TOKEN_HEADER_KEY = "token";
  /**
   * 请求token存储
   */
  private static final String sp_key_token = "TOKEN";
  /**
   * 请求Cookie存储
   */
  private static final String sp_key_session = "SESSION";

  public static String getToken() {
    return SPUtil.getString(sp_key_token);
  }

  /**
   * A blank stored token counts as no token.
   */
  public static boolean hasToken() {
    Log.v("DESC", "是否已保存Token");
    return !StrUtil.isBlank(getToken());
  }

  public static void saveToken(String token) {
    SPUtil.putString(sp_key_token, token);
  }

  public static String getCookie() {
    return SPUtil.getString(sp_key_session);
  }

  /**
   * A blank stored cookie counts as not logged in; UseLogUtil skips uploads in that case.
   */
  public static boolean hasCookie() {
    Log.v("DESC", "是否已保存Cookie");
    return !StrUtil.isBlank(getCookie());
  }

  public static void remove() {
    SPUtil.remove(sp_key_session);
    SPUtil.remove(sp_key_token);
  }

  public static String saveSession(Response response) {
    // Every "=" in the Cookie header becomes "ID=", e.g. "SESSION=abc" is stored as
    // "SESSIONID=abc".
    String sessionId = response.header("Cookie").replace("=", "ID=");
    SPUtil.putString(sp_key_session, sessionId);
    return sessionId;
  }

  public static void saveSession(String sessionId) {
    SPUtil.putString(sp_key_session, sessionId);
  }
}
