/*
 * Holds a day-sign integer and an explain flag; the constructor always replaces the true default.
 */
package cn.com.sellalor.canceraide.eventbus;

public class ChartSettingEvent {
    public ChartSettingEvent(int fromDaySign, boolean needExplain) {
        this.fromDaySign = fromDaySign;
        this.needExplain = needExplain;
    }

    public int fromDaySign;
    /**
     * The true initializer never takes effect, because the only constructor assigns this field.
     */
    public boolean needExplain = true;

}
