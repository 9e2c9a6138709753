/*
 * A plain FrameLayout with only the inflation constructor, so it can be created from layout XML
 * but not from a Context alone.
 */
package projectdemo.smsf.com.projecttemplate.start.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The splash screen's page container.
 */
public class PageFrameLayout extends FrameLayout {

    public PageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
