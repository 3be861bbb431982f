/*
 * Holds a user name and account ID from a search result. Two beans count as equal when their user
 * names match.
 */
package cn.com.sellalor.canceraide.entity;

import com.google.gson.annotations.SerializedName;

public class SearchUserBean {
   @SerializedName("UserName")
    public String userName;
    @SerializedName("AccountID")
    public int accountID;

    /**
     * accountID is ignored. A null or foreign argument, or an argument with a null name, throws
     * inside the try, so the result is false.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        try {
            equals = ((SearchUserBean)o).userName.equals(this.userName);
        }catch (Exception e) {

        }
        return equals;
    }
}
