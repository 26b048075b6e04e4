/*
 * Provides one shared instance through getInstance; the instance is created when SingletonHolder
 * is first loaded.
 */
package com.meltatec.red.adapter;

public class DrawableCountryCode {

    public static DrawableCountryCode getInstance() {
        return  SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final DrawableCountryCode INSTANCE = new DrawableCountryCode();
    }
}
