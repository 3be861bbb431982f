/*
 * Pairs an account id with a user name in public, mutable fields.
 */
package cn.com.sellalor.canceraide.eventbus;

public class NameItemClickEvent {
    public NameItemClickEvent(int accountID, String userName) {
        this.accountID = accountID;
        this.userName = userName;
    }

    public int accountID;
    public String userName;
}
