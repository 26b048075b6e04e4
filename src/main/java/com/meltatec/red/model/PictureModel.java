/*
 * Serializable record of an uploaded picture: its ossKey, id and ossUrl.
 */
package com.meltatec.red.model;

import java.io.Serializable;

public class PictureModel implements Serializable {

    public String ossKey;
    public String id;
    public String ossUrl;
}
