/*
 * Bundles a full filter set: an age range, a sex code, treatment and symptom ids, and condition
 * ids joined in one string.
 */
package cn.com.sellalor.canceraide.eventbus;

public class GroupFilterEvent {
    public GroupFilterEvent(int minAge, int maxAge, int sex, int treatmentId, int symptomId, String conditionIds) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.sex = sex;
        this.treatmentId = treatmentId;
        this.symptomId = symptomId;
        this.conditionIds = conditionIds;
    }

    /**
     * Defaults such as -1 for sex or null for conditionIds never apply, because the sole
     * constructor assigns every field.
     */
    public int minAge = 0;
    public int maxAge = 0;

    public int sex = -1;
    public int treatmentId = 0;
    public int symptomId = 0;

    public String conditionIds = null;

}
