/*
 * Data-free event object; WebViewActivity posts one on the default EventBus after the agreement is
 * confirmed.
 */
package com.renlenor.winemall.event;

public class XieYiEvent {
    public XieYiEvent() {
    }
}
