/*
 * Holds one preset of light settings as plain mutable fields: mode, name, brightness, color
 * temperature with its green/pink value, RGB channels, and effect position with speed. Grouped
 * setters write related fields together. Single setters and getters each read or write one field.
 * toString prints every field plus a derived color temperature. No value is validated or
 * range-checked.
 */
package com.vellenia.flylink.bean;

/**
 * 界面上可配置的内容
 */
@SuppressWarnings({"unused"})
public class PresetInfoBean {
    // 当前模式
    private int curModel;
    // 预设名称
    private String name;
    // 亮度
    private int brightness;
    // 色温
    private int colorTempNumk;
    // 色温绿粉值
    private int colorTempGm;
    // 彩光的r值
    private int numR;
    // 彩光的g值
    private int numG;
    // 彩光的b值
    private int numB;
    // 特效对应的位置
    private int specialPosition;
    // 特效对应的速度
    private int specialSpeed;

    // Leaves every int field at 0 and name null until a setter runs.
    public PresetInfoBean() {
    }

    // Sets both color temperature fields in one call, the same as calling setColorTempNumk and
    // then setColorTempGm; the RGB and effect fields are left untouched.
    public void setColorTemp(int colorTempNumk, int colorTempGm) {
        this.colorTempNumk = colorTempNumk;
        this.colorTempGm = colorTempGm;
    }

    // Stores all three channels unchanged with no clamping, so a value outside 0 to 255 is kept
    // exactly as given.
    public void setRgb(int numR, int numG, int numB) {
        this.numR = numR;
        this.numG = numG;
        this.numB = numB;
    }

    // Sets effect position and speed together without checking either against any range.
    public void setSpecial(int specialPosition, int specialSpeed) {
        this.specialPosition = specialPosition;
        this.specialSpeed = specialSpeed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getColorTempNumk() {
        return colorTempNumk;
    }

    public void setColorTempNumk(int colorTempNumk) {
        this.colorTempNumk = colorTempNumk;
    }

    public int getColorTempGm() {
        return colorTempGm;
    }

    public void setColorTempGm(int colorTempGm) {
        this.colorTempGm = colorTempGm;
    }

    public int getNumR() {
        return numR;
    }

    public void setNumR(int numR) {
        this.numR = numR;
    }

    public int getNumG() {
        return numG;
    }

    public void setNumG(int numG) {
        this.numG = numG;
    }

    public int getNumB() {
        return numB;
    }

    public void setNumB(int numB) {
        this.numB = numB;
    }

    public int getSpecialPosition() {
        return specialPosition;
    }

    public void setSpecialPosition(int specialPosition) {
        this.specialPosition = specialPosition;
    }

    public int getSpecialSpeed() {
        return specialSpeed;
    }

    public void setSpecialSpeed(int specialSpeed) {
        this.specialSpeed = specialSpeed;
    }

    public int getCurModel() {
        return curModel;
    }

    public void setCurModel(int curModel) {
        this.curModel = curModel;
    }

    @Override
    public String toString() {
        // Besides the stored colorTempNumk, this prints colorTempNumk * 100 + 2700. A stored 30
        // gives 3000 + 2700 = 5700, and a stored 0 gives 2700. The field itself is never
        // converted.
        return "PresetInfoBean{" +
                ", curModel='" + curModel + '\'' +
                ", name='" + name + '\'' +
                ", brightness=" + brightness +
                ", colorTempNumk(计算之前)=" + colorTempNumk +
                ", colorTempNumk(计算过后)=" + (colorTempNumk * 100 + 2700) +
                ", colorTempGm=" + colorTempGm +
                ", numR=" + numR +
                ", numG=" + numG +
                ", numB=" + numB +
                ", specialPosition=" + specialPosition +
                ", specialSpeed=" + specialSpeed +
                '}';
    }
}
