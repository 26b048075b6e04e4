/*
 * Holds one message with a function name string func, a ParamsBean of arguments and a callback
 * string, plus a static paramsString that all instances share.
 */
package com.meltatec.red.model;

/**
 * 注意字段中不要加类似下划线的
 */
public class WebModel {

    /**
     * Static, so one value is shared process-wide and belongs to no single message.
     */
    public static String paramsString;
    public String func;
    public ParamsBean params;
    public String callback;

    /**
     * Flat set of every possible argument. String fields down to tipsTime start empty or with
     * fixed defaults, so unset ones read as those values rather than null. The fields after
     * tipsTime start null, except num, which starts at 0.
     */
    public static class ParamsBean {

        public String companyCode = "";
        public String webString1 = "";
        public String images = "";
        /**
         * Both int flags start at 0 when nothing sets them.
         */
        public int navBarHidden = 0;
        public int needExitBtn = 0;
        public String title = "";
        public String lang = "";
        public String packageName = "";
        public String imgCount = "";
        public String appCode = "";
        public String uploadImgUrl = "";
        public String titles = "";
        public String imageBtn = "";
        public String text = "打卡成功";
        public String gender = "female";
        public String refreshIdentifier = "";
        public String startTimeStamp = "1566900540000";
        public String endTimeStamp = "1566896940000";
        public String taskPlace = "Guagnzhou";
        public String taskRemark = "Mark";
        public String taskTheme = "Title";
        public String tipsTime = "1566900540000";
        public String badgeNum;
        public String mode;
        public String password;
        public String memberId;
        public String userId;
        public String userName;
        public String className;
        public String bgRGB;
        /**
         * Boxed Integers, so null marks an unset color channel, unlike the int fields; rValue
         * below follows the same rule.
         */
        public Integer bValue;
        public Integer gValue;
        public String desc;
        public int num;
        public String show;
        public String msg;
        public String key;
        public String messageURL;
        public String messageName;
        public String orgId;
        public String fromClientId;
        public String type;
        public String value;
        public String myName;
        public String callNowViewJS;
        public String path;
        public String icon;
        public String myURL;
        public String phoneNumber;
        public String username;
        public String url;
        public String token;
        public Integer rValue;
        public Integer setStatusBarColor;
        public String titleRGB;
        /**
         * Boxed Doubles, so null means no coordinates were given.
         */
        public Double latitude;
        public Double longitude;
        public String homeName;
        public String homeURL;
        public String callLastViewJS;
    }

}
