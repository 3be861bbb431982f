/*
 * Carries a height as a float; no unit or range is checked.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class HeightEvent {
    public HeightEvent(float height) {
        this.height = height;
    }

    public float height;
}
