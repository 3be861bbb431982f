/*
 * Carries one symptom id in a public, mutable integer field.
 */
package cn.com.sellalor.canceraide.eventbus;

public class SymptomItemClickEvent {
    public SymptomItemClickEvent(int SymptomId) {
        this.SymptomId = SymptomId;
    }

    public int SymptomId;
}
