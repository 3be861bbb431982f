/*
 * Carries a weight as a float; no unit or range is checked.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class WeightEvent {
    public WeightEvent(float weight) {
        this.weight = weight;
    }

    public float weight;
}
