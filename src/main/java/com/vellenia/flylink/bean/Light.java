package com.vellenia.flylink.bean;

/**
 * 灯光模式 (assets/json): special entries carry a colour string, light2 entries a mipmap id
 */
public class Light {
    private int id;
    private int icon_id;
    // 背景颜色, e.g. "#98a695"
    private String bg_color;
    // 背景图片
    private int bg_id;
    private String name;

    public Light(int id, int icon_id, String bg_color, String name) {
        this.id = id;
        this.icon_id = icon_id;
        this.bg_color = bg_color;
        this.name = name;
    }

    public Light(int id, int icon_id, int bg_id, String name) {
        this.id = id;
        this.icon_id = icon_id;
        this.bg_id = bg_id;
        this.name = name;
    }

    public int getIcon_id() {
        return icon_id;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getName() {
        return name;
    }
}
