/*
 * Carries a minimum and maximum age as public ints; nothing checks that minimum stays below
 * maximum.
 */
package cn.com.sellalor.canceraide.eventbus;

public class FilterAgeEvent {
    public FilterAgeEvent(int minAge, int maxAge) {
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    public int minAge;
    public int maxAge;
}
