/*
 * Persists three lists (groups, preset colours and device aliases) as Gson JSON strings under
 * fixed keys in the shared-preferences store wrapped by SPUtil. Each getter decodes the whole
 * stored list and each put replaces it outright. Callers therefore edit a list by reading it,
 * changing it and writing it back, and addGroup does exactly that for one group. Nothing here
 * synchronises these read-modify-write steps.
 */
package com.vellenia.flylink.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellenia.flylink.bean.AliasBean;
import com.vellenia.flylink.bean.GroupInfoBean;
import com.vellenia.flylink.bean.PresetInfoBean;
import com.vellenia.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: SharedPreference 本地储存工作类
 */
public class SPUtils {
    /**
     * 数据存储分组键
     */
    private static final String GROUP_SP = "bleGroupList";
    /**
     * 预存颜色键
     */
    private static final String PRESET_SP = "presetListSp";
    /**
     * 设备别名
     */
    private static final String ALIAS_SP = "aliasListSp";

    /**
     * 获取数据存储的分组列表
     */
    public static List<GroupInfoBean> getGroupList() {
        String string = SPUtil.getString(GROUP_SP);
        // A null or empty stored string yields a fresh, mutable empty list, so callers can add to
        // it directly.
        if (string == null || string.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GroupInfoBean objects rather than untyped maps.
        return new Gson().fromJson(string, new TypeToken<ArrayList<GroupInfoBean>>() {}.getType());
    }

    /**
     * 新增分组信息
     */
    public static void addGroup(GroupInfoBean groupInfo) {
        Gson gson = new Gson();
        Log.i("SPUtils", "新添加的分组信息: " + gson.toJson(groupInfo));
        List<GroupInfoBean> groupList = getGroupList();
        // Gson returns null when the stored text is the JSON literal null, so the list is replaced
        // with an empty one before adding.
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        // No duplicate check is made: adding an equal group twice stores it twice.
        groupList.add(groupInfo);
        SPUtil.putString(GROUP_SP, gson.toJson(groupList));
    }

    /**
     * 更新分组信息
     */
    public static void putGroupList(List<GroupInfoBean> groupList) {
        // Overwrites the whole stored list; passing an empty list stores "[]".
        SPUtil.putString(GROUP_SP, new Gson().toJson(groupList));
    }

    /**
     * 获取预存颜色列表
     */
    public static List<PresetInfoBean> getPresetList() {
        String string = SPUtil.getString(PRESET_SP);
        if (string == null || string.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(string, new TypeToken<ArrayList<PresetInfoBean>>() {}.getType());
    }

    /**
     * 更新预存颜色列表
     */
    public static void putPresetList(List<PresetInfoBean> presetList) {
        SPUtil.putString(PRESET_SP, new Gson().toJson(presetList));
    }

    /**
     * 获取灯的别名信息
     */
    public static List<AliasBean> getAliasList() {
        String string = SPUtil.getString(ALIAS_SP);
        if (string == null || string.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(string, new TypeToken<ArrayList<AliasBean>>() {}.getType());
    }

    /**
     * 更新灯的别名信息
     */
    public static void putAliasList(List<AliasBean> aliasList) {
        SPUtil.putString(ALIAS_SP, new Gson().toJson(aliasList));
    }

    /**
     * 移除分组信息
     */
    public static void removeGroup() {
        // Drops every stored group at once by deleting the key rather than writing an empty list.
        SPUtil.remove(GROUP_SP);
    }
}
