/*
 * Event carrying one chosen filter item: its kind code, its id and the name to display.
 */
package cn.com.sellalor.canceraide.eventbus;

/**
 * 群组筛选: 选中的疾病/症状/药物
 * type: 1疾病, 2症状, 3药物
 */
public class DiseaseSymptomDrugFilterEvent {
    public int type;
    public int id;
    public String name;

    public DiseaseSymptomDrugFilterEvent(int type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }
}
