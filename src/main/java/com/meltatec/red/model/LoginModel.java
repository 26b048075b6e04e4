/*
 * Serializable login response holding access and refresh tokens, the token type, an integer
 * expires_in, and user and company fields; lang is zh_CN unless set otherwise.
 */
package com.meltatec.red.model;

import java.io.Serializable;

public class LoginModel implements Serializable {
    private static final long serialVersionUID = 6214918134400113168L;

    public String refresh_token;
    public String token_type;
    public String access_token;
    public String login_type;
    public Object face;
    public String name;
    public int expires_in;
    public String user_name;
    public String user_id;
    public String company_code;
    public String scope;
    public String login_name;
    public String belong_to;
    public String lang = "zh_CN";
}
