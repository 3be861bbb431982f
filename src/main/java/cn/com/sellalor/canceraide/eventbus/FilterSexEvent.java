/*
 * Carries one integer sex code in a public, mutable field.
 */
package cn.com.sellalor.canceraide.eventbus;

public class FilterSexEvent {
    public FilterSexEvent(int sex) {
        this.sex = sex;
    }

    public int sex;
}
