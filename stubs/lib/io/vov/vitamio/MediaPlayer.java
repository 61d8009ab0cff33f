// 替代品: Vitamio 的 MediaPlayer（原库不可获取），只有播放完成回调接口
package io.vov.vitamio;

public class MediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
