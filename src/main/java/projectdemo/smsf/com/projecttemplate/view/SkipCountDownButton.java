/*
 * A Button that gets its label in code and forwards each click to at most one skip listener.
 */
package projectdemo.smsf.com.projecttemplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The splash screen's skip button: a click tells its listener to skip.
 */
public class SkipCountDownButton extends Button {
    private OnSkipCountDownListener listener;

    public SkipCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super has already applied the XML attributes, so this call replaces any android:text
        // given in a layout.
        setText("跳过");
        setOnClickListener(v -> {
            // With no listener set, a click does nothing. A later setter call replaces the earlier
            // listener rather than adding a second one.
            if (listener != null) {
                listener.onSkip();
            }
        });
    }

    public void setOnCountDownStopListener(OnSkipCountDownListener listener) {
        this.listener = listener;
    }

    public interface OnSkipCountDownListener {
        void onSkip();
    }
}
