/*
 * Serializable named location with double longitude and latitude; the fixed serialVersionUID keeps
 * its serialized form stable across changes to the class.
 */
package com.meltatec.red.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    private static final long serialVersionUID = 1512604218292960780L;
    public String locationName;
    public double longitude;
    public double latitude;
}
