/*
 * Holds the data for one stored device and is read and written by DeviceInfoModelDao. The full
 * constructor takes the fields in column order (id, name, group, sn, mac, ver, rssi), which is how
 * readEntity builds it from a cursor. The empty constructor and the setters let callers fill it
 * one field at a time. A null id marks an object that has not been inserted yet.
 */
package com.sysato.zhiguanbao.database;

/**
 * A paired pump as stored in the device list (greenDAO entity).
 */
public class DeviceInfoModel {
    private Long id;
    private String name;
    private String group;
    private String sn;
    private String mac;
    /**
     * Primitive, so it defaults to 0 and can never be null, matching the NOT NULL VER column.
     */
    private int ver;
    private String rssi;

    public DeviceInfoModel(Long id, String name, String group, String sn, String mac, int ver, String rssi) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.sn = sn;
        this.mac = mac;
        this.ver = ver;
        this.rssi = rssi;
    }

    public DeviceInfoModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getVer() {
        return this.ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getRssi() {
        return this.rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
