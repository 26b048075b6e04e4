/*
 * Plain holder with public fields for token and user details; exp is an int and scope is a list of
 * strings.
 */
package com.meltatec.red.model;

import java.util.List;

public class ChackTokenModel {

    public String user_name;
    public String user_id;
    public String client_id;
    public String login_type;
    public Object face;
    public String name;
    public int exp;
    public String login_name;
    public String belong_to;
    public List<String> scope;
}
