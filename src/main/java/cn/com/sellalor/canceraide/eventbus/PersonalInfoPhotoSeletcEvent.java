/*
 * Carries no data; the instance's type is its only content.
 */
package cn.com.sellalor.canceraide.eventbus;

public class PersonalInfoPhotoSeletcEvent {
    public PersonalInfoPhotoSeletcEvent() {

    }
}
