/*
 * Restores a voice bubble after playback ends: it re-enables the view, stops the animation and
 * puts back the static frame icon that matches the listener's direction.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;

import com.elbenor.wc.R;
import com.elbenor.wc.utils.QDRecorderUtil;

public class VoicePlayCompleteCallback implements QDRecorderUtil.OnPlayCompleteListener {
    public final VoicePlayClickListener listener;
    public final AnimationDrawable drawable;

    public VoicePlayCompleteCallback(VoicePlayClickListener listener, AnimationDrawable drawable) {
        this.listener = listener;
        this.drawable = drawable;
    }

    @Override
    public void onComplete() {
        // Re-enabling allows the next tap, since onClick disabled the view while playback ran.
        listener.view.setEnabled(true);
        drawable.stop();
        if (listener.direction == 0) {
            listener.iconView.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_right);
        } else {
            listener.iconView.setImageResource(R.mipmap.im_chat_to_voice_playing_f3_left);
        }
    }
}
