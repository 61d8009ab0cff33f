// 替代品: Vitamio 的 MediaController（原库不可获取），即系统 MediaController
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
