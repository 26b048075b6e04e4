/*
 * The public fields keep the answer's JSON key names, such as figureurl_qq.
 */
package com.meltatec.red.model;

/**
 * QQ's user information answer.
 */
public class QQUserInfoModel {

    public int ret;
    public String msg;
    public String nickname;
    public String gender;
    public String figureurl_qq;
}
