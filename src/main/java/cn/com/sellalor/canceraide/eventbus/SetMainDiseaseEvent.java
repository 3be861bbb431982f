/*
 * Pairs two ids in public fields; the constructor takes myConditionID first, then conditionID.
 */
package cn.com.sellalor.canceraide.eventbus;

public class SetMainDiseaseEvent {
    public SetMainDiseaseEvent(int myConditionID, int conditionID) {
        this.myConditionID = myConditionID;
        this.conditionID = conditionID;
    }

    public int myConditionID;
    public int conditionID;

}
