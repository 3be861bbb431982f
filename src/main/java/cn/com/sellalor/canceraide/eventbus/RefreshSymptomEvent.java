/*
 * Carries no fields; creating an instance is the entire payload.
 */
package cn.com.sellalor.canceraide.eventbus;

public class RefreshSymptomEvent {
    public RefreshSymptomEvent() {

    }
}
