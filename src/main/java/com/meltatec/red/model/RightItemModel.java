/*
 * An immutable pair of a label and a Drawable for the menu. The Drawable reference is stored as
 * given, not copied.
 */
package com.meltatec.red.model;

import android.graphics.drawable.Drawable;

/**
 * One item of a bottom grid menu: a title with its icon.
 */
public class RightItemModel {

    private final String name;
    private final Drawable image;

    public RightItemModel(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }
}
