/*
 * Carries an end day as a string; no date format is enforced.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class EndDayEvent {
    public EndDayEvent(String endDay) {
        this.endDay = endDay;
    }

    public String endDay;
}
