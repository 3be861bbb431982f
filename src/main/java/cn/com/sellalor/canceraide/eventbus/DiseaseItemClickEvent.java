/*
 * Pairs an integer id with a disease name in public, mutable fields.
 */
package cn.com.sellalor.canceraide.eventbus;

public class DiseaseItemClickEvent {
    public DiseaseItemClickEvent(int id, String diseaseName) {
        this.id = id;
        this.diseaseName = diseaseName;
    }

    public int id;
    public String diseaseName;

}
