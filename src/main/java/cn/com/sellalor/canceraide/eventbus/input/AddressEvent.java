/*
 * Pairs a province string with a city string; the constructor takes province first.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class AddressEvent {
    public AddressEvent(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String province;
    public String city;
}
