/*
 * Holds the data for one FLOWER_POT row. FlowerPotDao builds it through the full constructor in
 * column order (id, snKey, name, djNum, djVolume), or callers fill it through the setters after
 * the empty constructor. An object whose id is null has not been inserted yet.
 */
package com.sysato.zhiguanbao.database;

/**
 * A flower pot of one device (keyed by its serial key), greenDAO entity.
 */
public class FlowerPot {
    private Long id;
    private String snKey;
    private String name;
    /**
     * djNum and djVolume are primitives, 0 and 0.0f until set, so they always have a value for
     * their NOT NULL columns.
     */
    private int djNum;
    private float djVolume;

    public FlowerPot(Long id, String snKey, String name, int djNum, float djVolume) {
        this.id = id;
        this.snKey = snKey;
        this.name = name;
        this.djNum = djNum;
        this.djVolume = djVolume;
    }

    public FlowerPot() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSnKey() {
        return this.snKey;
    }

    public void setSnKey(String snKey) {
        this.snKey = snKey;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDjNum() {
        return this.djNum;
    }

    public void setDjNum(int djNum) {
        this.djNum = djNum;
    }

    public float getDjVolume() {
        return this.djVolume;
    }

    public void setDjVolume(float djVolume) {
        this.djVolume = djVolume;
    }
}
