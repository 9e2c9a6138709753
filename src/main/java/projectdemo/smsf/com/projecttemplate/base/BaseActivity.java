/*
 * A subclass that overrides onCreate has to call super.onCreate, because that is where the layout
 * is set and all three hooks run.
 */
package projectdemo.smsf.com.projecttemplate.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets the screen's layout, then lets the screen find its views, fill them and attach listeners.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run synchronously inside onCreate, before onStart. If getLayoutId returns
        // something other than a layout resource, setContentView throws.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        initListener();
    }

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();
}
