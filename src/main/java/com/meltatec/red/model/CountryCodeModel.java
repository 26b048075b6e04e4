/*
 * Serializable holder for one country dialing entry: its name, its calling code as a string, a
 * phone number length, and record creation and modification times.
 */
package com.meltatec.red.model;

import java.io.Serializable;

public class CountryCodeModel implements Serializable {

    /**
     * id : 71a4e578acab4ca2b7e7823f52e1a23d
     * countryName : 中国
     * countryCode : 86
     * phoneLength : 11
     * createTime :
     * lastModTime :
     */

    public String id;
    public String countryName;
    public String countryCode;
    public int phoneLength;
    public String createTime;
    public String lastModTime;

}
