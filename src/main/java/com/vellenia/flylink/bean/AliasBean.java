/*
 * Pairs a user-chosen alias with a device MAC. The alias can be changed later, but the MAC is
 * fixed at construction.
 */
package com.vellenia.flylink.bean;

/**
 * 设备别名, stored per MAC with Gson (SPUtils)
 */
public class AliasBean {
    private String alias;
    private String macAddress;

    public AliasBean(String alias, String macAddress) {
        this.alias = alias;
        this.macAddress = macAddress;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
