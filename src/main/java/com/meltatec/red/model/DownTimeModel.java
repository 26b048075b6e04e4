/*
 * Holder for a single string code, with no behavior.
 */
package com.meltatec.red.model;

public class DownTimeModel {

    public String code;
}
