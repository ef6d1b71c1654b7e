/*
 * Plain holder for a topic's id, name and colour, with a setter for each; the three constructors
 * differ in which fields start set.
 */
package com.torrilio.versemem.model;

/**
 * A named, coloured group of verses. Integer.MIN_VALUE as colour means none is stored.
 */
public class Topic {

    private long id;
    private String name;
    private int color;

    public Topic() {
        // Marks the colour as unset; the (long, String) constructor gets this through this().
        color = Integer.MIN_VALUE;
    }

    /**
     * Leaves id at 0 until setId gives it one.
     */
    public Topic(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public Topic(long id, String name) {
        this();
        this.id = id;
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Brackets every field; for example, "[3], [Faith], [-2147483648]" for a topic with no
        // colour.
        return "[" + id + "], [" + name + "], [" + color + "]";
    }
}
