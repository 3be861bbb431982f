/*
 * Carries no fields; its type alone identifies what it signals.
 */
package cn.com.sellalor.canceraide.eventbus;

public class RefreshExamRecordEvent {
    public RefreshExamRecordEvent() {

    }
}
