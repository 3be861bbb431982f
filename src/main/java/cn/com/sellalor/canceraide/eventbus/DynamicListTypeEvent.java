/*
 * Holds a list-type integer; the constructor always replaces the zero initializer.
 */
package cn.com.sellalor.canceraide.eventbus;

public class DynamicListTypeEvent {

    int listType=0;
    public DynamicListTypeEvent(int listType) {
        this.listType=listType;
    }

    public int getListType() {
        return listType;
    }
}
