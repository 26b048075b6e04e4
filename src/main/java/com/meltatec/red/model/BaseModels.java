/*
 * Callers count code 200 as success and only then read datas.
 */
package com.meltatec.red.model;

/**
 * The server's answer envelope: a result code, a message and the data.
 */
public class BaseModels<T> {

    public int code;
    public String message;
    public T datas;
}
