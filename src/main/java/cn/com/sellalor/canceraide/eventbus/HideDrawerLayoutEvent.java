/*
 * Carries no data; only the type of the instance matters.
 */
package cn.com.sellalor.canceraide.eventbus;

public class HideDrawerLayoutEvent {
    public HideDrawerLayoutEvent() {

    }
}
