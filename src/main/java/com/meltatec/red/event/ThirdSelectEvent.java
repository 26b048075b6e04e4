/*
 * Holds one URL string as an event payload, given at construction.
 */
package com.meltatec.red.event;

public class ThirdSelectEvent {
    public String url;
    public ThirdSelectEvent(String url){
        this.url = url;
    }
}
