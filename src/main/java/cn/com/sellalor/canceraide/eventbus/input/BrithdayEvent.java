/*
 * Carries a birthday as a string; no date format is checked.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class BrithdayEvent {
    public BrithdayEvent(String brithday) {
        this.brithday = brithday;
    }

    public String brithday;
}
