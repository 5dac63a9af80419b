/*
 * Loads two mode catalogues on a background thread. It reads special.json and light2.json from the
 * assets folder through the class loader, parses each JSON array into Light objects, and hands
 * both lists to an OnReadModeListener. Each entry's name and icon fields are names of app
 * resources, resolved to ids at runtime; the name is then resolved to its localised string. The
 * listener is called on this worker thread, not the UI thread, so UI work in it must be posted
 * back. Both files are read fully before any parsing.
 */
package com.vellenia.flylink.utils;

import android.content.Context;
import android.util.Log;

import com.vellenia.flylink.bean.Light;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 读取数据线程
 */
public class ReadJsonThread extends Thread {

    private static final String TAG = "ReadJsonThread";

    /**
     * Used both for class loader access and for resolving resource names against this app's
     * package.
     */
    private Context mContext;

    /**
     * May be null; every callback is guarded, so the thread then just parses and discards the
     * result.
     */
    private OnReadModeListener mOnReadModeListener;

    public ReadJsonThread(Context context, OnReadModeListener onReadModeListener) {
        this.mContext = context;
        this.mOnReadModeListener = onReadModeListener;
    }

    @Override
    public void run() {
        super.run();
        InputStream specialInputStream;
        InputStream light2InputStream;
        BufferedReader specialReader;
        BufferedReader light2Reader;
        String string;
        StringBuilder specialBuilder;
        StringBuilder light2Builder;

        List<Light> specialLightList = new ArrayList<>();
        List<Light> lightList = new ArrayList<>();
        try {
            //——————————————————读取模式数据——————————————————————————
            //1、读取assets下指定的json文件到string构建器
            specialInputStream = mContext.getClass().getClassLoader().getResourceAsStream("assets/json/special.json");
            specialReader = new BufferedReader(new InputStreamReader(specialInputStream));
            specialBuilder = new StringBuilder();
            // Lines are joined without separators; this is harmless for JSON, where newlines are
            // only whitespace between tokens.
            while ((string = specialReader.readLine()) != null) {
                specialBuilder.append(string);
            }
            specialInputStream.close();
            specialReader.close();

            light2InputStream = mContext.getClass().getClassLoader().getResourceAsStream("assets/json/light2.json");
            light2Reader = new BufferedReader(new InputStreamReader(light2InputStream));
            light2Builder = new StringBuilder();
            while ((string = light2Reader.readLine()) != null) {
                light2Builder.append(string);
            }
            light2InputStream.close();
            light2Reader.close();



            //3 创建JsonObject
            //4 读取键值对
            try {
                //读取特殊模式
                JSONObject keyMap = new JSONObject(specialBuilder.toString());
                // The file must be an object whose "special" key holds an array; a missing key or
                // a wrong type throws JSONException, which is reported through onReadModeFailed.
                JSONArray jsonArray = keyMap.getJSONArray("special");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject specialObject = jsonArray.getJSONObject(i);
                    int id = specialObject.getInt("id");
                    String name = specialObject.getString("name");
                    String icon_id = specialObject.getString("icon_id");
                    String bg_id = specialObject.getString("bg_id");

                    Log.e(TAG,"-----------------------");

                    // getIdentifier turns the stored names into ids of type string or mipmap in
                    // this app's package; the string id is then used to fetch the display text.
                    int nameId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
                    int iconId = mContext.getResources().getIdentifier(icon_id, "mipmap", mContext.getPackageName());
                    String s = mContext.getResources().getString(nameId);
                    // Special entries keep bg_id as the raw string, unlike the light entries
                    // below, which resolve it to a mipmap id.
                    specialLightList.add(new Light(id, iconId, bg_id, s));
                }

                //读取灯光模式
                JSONObject keyMap1 = new JSONObject(light2Builder.toString());
                JSONArray jsonArray1 = keyMap1.getJSONArray("light2");

                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject lightObject = jsonArray1.getJSONObject(i);
                    int id = lightObject.getInt("id");
                    String name = lightObject.getString("name");
                    String icon_id = lightObject.getString("icon_id");
                    String bg_id = lightObject.getString("bg_id");
                    Log.e(TAG,"-----------------------");

                    int nameId = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
                    int iconId = mContext.getResources().getIdentifier(icon_id, "mipmap", mContext.getPackageName());
                    // Here the background is also a resource name, looked up as a mipmap.
                    int bgId = mContext.getResources().getIdentifier(bg_id, "mipmap", mContext.getPackageName());
                    String s = mContext.getResources().getString(nameId);
                    lightList.add(new Light(id, iconId, bgId, s));
                }

                // Success is reported only after both arrays are fully parsed, so a bad entry in
                // light2.json means the special list is not delivered either.
                if (mOnReadModeListener != null) {
                    mOnReadModeListener.onReadModeSuccess(specialLightList, lightList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (mOnReadModeListener != null) {
                    mOnReadModeListener.onReadModeFailed(e);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mOnReadModeListener != null) {
                mOnReadModeListener.onReadModeFailed(e);
            }
        }

    }

    /**
     * Receives either both lists or the exception that stopped loading, on the reading thread.
     */
    public interface OnReadModeListener {
        void onReadModeSuccess(List<Light> specialLightList, List<Light> lightList);
        void onReadModeFailed(Exception e);
    }
}
