/*
 * Carries no data; the instance's type is its whole content.
 */
package cn.com.sellalor.canceraide.eventbus;

public class DynamicAdapterNotifyEvent {

    public DynamicAdapterNotifyEvent() {

    }
}
