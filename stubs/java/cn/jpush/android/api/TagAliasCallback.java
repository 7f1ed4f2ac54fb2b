/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (the push SDK is not served): the
 * answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0: alias and tags set; any other code: not set. */
    void gotResult(int code, String alias, Set<String> tags);
}
