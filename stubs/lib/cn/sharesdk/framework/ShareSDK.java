// 替代品: ShareSDK 的 ShareSDK 入口（原库不可获取），初始化无需任何操作
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
