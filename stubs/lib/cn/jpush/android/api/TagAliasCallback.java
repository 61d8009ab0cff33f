// 替代品: JPush 推送 SDK 的 TagAliasCallback（原库不可获取）
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
