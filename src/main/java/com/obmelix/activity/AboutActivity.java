/*
 * Shows the app's version name, formatted into the about_version string, and a button that calls
 * UpdateService.update with this activity and true. onCreate sets the layout before initView,
 * because initView looks up views from activity_about; the title bar is set last.
 */
package com.obmelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmelix.service.UpdateService;
import com.obmelix.util.AppUtil;
import com.talrator.jjcj.R;

/**
 * 版本更新的Activity
 * 
 */
public class AboutActivity extends TitleBarActivity {

    private TextView mVersionTextView;
    private Button mCheckUpdateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initTitleBar(getString(R.string.about));
    }

    /**
     * 初始化布局视图
     */
    private void initView() {
        mVersionTextView = (TextView) findViewById(R.id.about_tv_version);
        mCheckUpdateButton = (Button) findViewById(R.id.about_bt_check_update);

        // 显示当前版本号
        mVersionTextView.setText(String.format(getString(R.string.about_version), AppUtil.getVersionName(this)));

        // Each tap starts a new update call; nothing here stops repeated taps.
        mCheckUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用更新服务
                UpdateService.update(AboutActivity.this, true);
            }
        });

    }

}
