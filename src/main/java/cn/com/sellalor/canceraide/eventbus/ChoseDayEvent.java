/*
 * Carries seven per-weekday notify flags, set once in the constructor and read back through
 * matching getters; with no setters, a built instance never changes.
 */
package cn.com.sellalor.canceraide.eventbus;

public class ChoseDayEvent {
    /**
     * Arguments run Sunday through Saturday, the same order as the fields and getters; since all
     * seven are plain booleans, swapping two compiles fine but moves a notification to the wrong
     * day.
     */
    public ChoseDayEvent(boolean isSundayNotify,boolean isMondayNotify,boolean isTuesdayNotify,
                         boolean isWednesdayNotify,boolean isThursdayNotify,boolean isFridayNotify,
                         boolean isSaturdayNotify) {
        this.isSundayNotify = isSundayNotify;
        this.isMondayNotify = isMondayNotify;
        this.isTuesdayNotify = isTuesdayNotify;
        this.isWednesdayNotify = isWednesdayNotify;
        this.isThursdayNotify = isThursdayNotify;
        this.isFridayNotify = isFridayNotify;
        this.isSaturdayNotify = isSaturdayNotify;
    }

    /**
     * These false initializers never take effect, because the only constructor assigns every
     * field.
     */
    private boolean isSundayNotify = false;
    private boolean isMondayNotify = false;
    private boolean isTuesdayNotify = false;
    private boolean isWednesdayNotify = false;
    private boolean isThursdayNotify = false;
    private boolean isFridayNotify = false;
    private boolean isSaturdayNotify = false;

    public boolean isSundayNotify() {
        return isSundayNotify;
    }

    public boolean isMondayNotify() {
        return isMondayNotify;
    }

    public boolean isTuesdayNotify() {
        return isTuesdayNotify;
    }

    public boolean isWednesdayNotify() {
        return isWednesdayNotify;
    }

    public boolean isThursdayNotify() {
        return isThursdayNotify;
    }

    public boolean isFridayNotify() {
        return isFridayNotify;
    }

    public boolean isSaturdayNotify() {
        return isSaturdayNotify;
    }
}
