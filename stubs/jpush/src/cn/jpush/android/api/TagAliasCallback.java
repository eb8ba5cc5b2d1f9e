// Stand-in for cn.jpush.android.api.TagAliasCallback of the JPush push SDK (not served here): the answer to a
// JPushInterface.setTags call.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 means success. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
