/*
 * Holds a failure message string, set in the constructor and read via getFailMessage.
 */
package cn.com.sellalor.canceraide.eventbus;

public class NetFailEvent {
    public NetFailEvent(String result) {
        failMessage = result;
    }

    String failMessage;

    public String getFailMessage() {
        return failMessage;
    }
}
