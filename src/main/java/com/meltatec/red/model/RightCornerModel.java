/*
 * Process-wide static list of title strings plus one fixed label string.
 */
package com.meltatec.red.model;

import java.util.ArrayList;
import java.util.List;

public class RightCornerModel {
    public static List<String> titles = new ArrayList<>();
    public static String Attendancerules = "考勤规则";
}
