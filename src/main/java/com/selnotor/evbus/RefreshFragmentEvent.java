/*
 * Holds one integer event type, readable through the public field or through its getter and
 * setter.
 */
package com.selnotor.evbus;

/**
 * 刷新页面事件
 */
public class RefreshFragmentEvent {
    public int eventType;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
