/*
 * Carries a jump flag that stays false unless the boolean constructor sets it.
 */
package cn.com.sellalor.canceraide.eventbus;

public class RefreshDynamicEvent {
    public RefreshDynamicEvent() {

    }

    public boolean jump = false;

    public RefreshDynamicEvent(boolean jump) {
        this.jump = jump;
    }

}
