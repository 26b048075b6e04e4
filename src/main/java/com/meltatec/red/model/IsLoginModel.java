/*
 * Public-field holder for a logged-in account: identity and contact fields, account status flags,
 * and the integers isValidated and isRelated; face, companycode and profile are untyped Objects.
 */
package com.meltatec.red.model;

public class IsLoginModel {

    public String username;
    public boolean accountNonExpired;
    public boolean accountNonLocked;
    public String id;
    public String mobile;
    public String loginname;
    public String password;
    public boolean enabled;
    public String usercenterUrl;
    public String name;
    public String belongto;
    public boolean credentialsNonExpired;
    public String lang;
    public Object companycode;
    public String logintype;
    public Object face;
    public int isValidated;
    public Object profile;
    public int isRelated;
}
