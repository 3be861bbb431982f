/*
 * Carries a name string in a public, mutable field.
 */
package cn.com.sellalor.canceraide.eventbus.input;

public class NameEvent {
    public NameEvent(String name) {
        this.name = name;
    }

    public String name;
}
