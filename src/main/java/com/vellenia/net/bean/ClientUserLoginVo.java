/*
 * Carries the user fields sent in login and registration requests, and getParamsMap flattens them
 * into a string map of request parameters. Boxed number fields and birthday are converted to text.
 * Any field left null is omitted, so only the values a caller sets are sent.
 */
package com.vellenia.net.bean;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClientUserLoginVo {
    /**
     * Each construction writes a verbose log line under the DESC tag.
     */
    public ClientUserLoginVo() {
        Log.v("DESC", "用于登录注册相关的用户对象");
    }
    /**
     * Like every boxed field here, null means this parameter is left out of getParamsMap.
     */
    public Long channelId;
    /**
     * 商家产品号
     */
    public String productId;
    /**
     * 用户的唯一标识
     */
    public String code;
    /**
     * 用户名，用于登录
     */
    public String userName;
    /**
     * 用户年龄
     */
    public Integer age;
    /**
     * 用户名字
     */
    public String name;
    public String firstName;
    public String lastName;
    /**
     * 用户登录密码
     */
    public String password;
    /**
     * 身高
     */
    public Integer height;
    /**
     * 体重
     */
    public Integer weight;
    /**
     * 用户地址
     */
    public String address;
    /**
     * 用户昵称
     */
    public String nikename;
    /**
     * 小孩数量
     */
    public Integer childNum;
    /**
     * 性别
     */
    public Integer sex;
    /**
     * 生日
     */
    public Date birthday;
    /**
     * 肤色
     */
    public String skin;
    /**
     * 用户头像
     */
    public String portrait;
    /**
     * 第三方登录类型
     */
    public String tripartiteLoginType;
    /**
     * 第三方登录Key
     */
    public String tripartiteLoginKey;
    /**
     * 拓展Json
     */
    public String extJson;
    /**
     * 用户是否当前有登录在设备上
     */
    public Integer isLogin;
    /**
     * 第三方登录凭证
     */
    public String tripartiteIdentityToken;
    /**
     * 第三方授权码
     */
    public String tripartiteAuthorizationCode;
    /**
     * 国家
     */
    public String country;
    /**
     * param1 to param4 are sent as they are under their own names; the shown code gives them no
     * fixed meaning.
     */
    public String param1;
    public String param2;
    public String param3;
    public String param4;
    /**
     * 备注
     */
    public String remark;
    /**
     * 联系方式
     */
    public String contactKey;

    public String globalRoaming;

    /**
     * Builds a fresh map on each call, so changes to it never affect this object. Numbers become
     * their decimal text, e.g. age 30 gives "30". Empty strings are kept, because only null values
     * are filtered.
     */
    public Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("contactKey", this.contactKey);
        map.put("globalRoaming", this.globalRoaming);
        map.put("productId", this.productId);
        map.put("code", this.code);
        map.put("userName", this.userName);
        map.put("age", this.age == null ? null : this.age.toString());
        map.put("name", this.name);
        map.put("firstName", this.firstName);
        map.put("lastName", this.lastName);
        map.put("password", this.password);
        map.put("height", this.height == null ? null : this.height.toString());
        map.put("weight", this.weight == null ? null : this.weight.toString());
        map.put("address", this.address);
        map.put("nikename", this.nikename);
        map.put("childNum", this.childNum == null ? null : this.childNum.toString());
        map.put("channelId", this.channelId == null ? null : this.channelId.toString());
        map.put("sex", this.sex == null ? null : this.sex.toString());
        // Formats the birthday as four-digit year, month and day using SimpleDateFormat's default
        // time zone, so the sent day follows the device's zone. A new formatter on each call means
        // no SimpleDateFormat instance is shared across threads.
        map.put("birthday", this.birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(this.birthday));
        map.put("skin", this.skin);
        map.put("portrait", this.portrait);
        map.put("tripartiteLoginType", this.tripartiteLoginType);
        map.put("tripartiteLoginKey", this.tripartiteLoginKey);
        map.put("extJson", this.extJson);
        map.put("isLogin", this.isLogin==null ? null : this.isLogin.toString());
        map.put("tripartiteIdentityToken", this.tripartiteIdentityToken);
        map.put("tripartiteAuthorizationCode", this.tripartiteAuthorizationCode);
        map.put("country", this.country);
        map.put("param1", this.param1);
        map.put("param2", this.param2);
        map.put("param3", this.param3);
        map.put("param4", this.param4);
        map.put("remark", this.remark);
        // 只保留非空的参数
        Map<String, String> newMap = new HashMap<String, String>();
        // HashMap keeps null values, so the filter is a second pass; with only userName and
        // password set, the result holds just those two keys.
        for (String key : map.keySet())
            if (map.get(key) != null) newMap.put(key, map.get(key));
        return newMap;
    }
}
