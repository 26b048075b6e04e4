/*
 * Holds one integer code as an event payload, given at construction.
 */
package com.meltatec.red.event;

public class MessageEvent {
    public int code;
    public MessageEvent(int code){
        this.code = code;
    }
}
