/*
 * Immutable: the name and the vicinity text are fixed in the constructor and only read afterwards.
 */
package com.meltatec.red.model;

/**
 * One place of a nearby search: its name and its address.
 */
public class GoogleSearchModel {

    private final String name;
    private final String vicinity;

    public GoogleSearchModel(String name, String vicinity) {
        this.name = name;
        this.vicinity = vicinity;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }
}
