/*
 * Holds a result string, set in the constructor and read through getResult.
 */
package cn.com.sellalor.canceraide.eventbus;

public class NetSuccessEvent {
    public NetSuccessEvent(String result) {
        this.result = result;
    }

    String result;

    public String getResult() {
        return result;
    }
}
