/*
 * Carries a begin day as a string; no date format is enforced.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class BeginDayEvent {
    public BeginDayEvent(String beginDay) {
        this.beginDay = beginDay;
    }

    public String beginDay;
}
