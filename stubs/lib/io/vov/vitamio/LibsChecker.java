// 替代品: Vitamio 的 LibsChecker（原库不可获取），无本地库需要检查
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity ctx) {
        return true;
    }
}
