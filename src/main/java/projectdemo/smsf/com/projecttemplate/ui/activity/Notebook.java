/*
 * The home screen maps four layout entries to the four image tools. Each tap starts the matching
 * tool activity with an explicit Intent.
 */
package projectdemo.smsf.com.projecttemplate.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.base.BaseActivity;

/**
 * The home screen: one entry for each tool.
 */
public class Notebook extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_notebook;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // Every entry id must exist in activity_notebook. Otherwise findViewById returns null and
        // openOnClick throws during onCreate.
        openOnClick(R.id.compress_entry, CompressImgActivity.class);
        openOnClick(R.id.size_entry, SizeImgActivity.class);
        openOnClick(R.id.assign_size_entry, AssignSizeImgActivity.class);
        openOnClick(R.id.format_entry, FormatImgActivity.class);
    }

    /**
     * The lambda captures tool, so every tap on this entry starts that same activity class from
     * this screen.
     */
    private void openOnClick(int entryId, Class<?> tool) {
        findViewById(entryId).setOnClickListener(v -> startActivity(new Intent(this, tool)));
    }
}
