/*
 * Stand-in for the JPush SDK's TagAliasCallback: the callback the app hands to setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
