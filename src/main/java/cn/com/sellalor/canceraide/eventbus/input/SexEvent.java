/*
 * Carries an integer sex code in a public, mutable field.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class SexEvent {
    public SexEvent(int sex) {
        this.sex = sex;
    }

    public int sex;
}
