/*
 * Shows a splash layout, fades it in from 30% to full opacity over one second, and 2.5 seconds
 * after creation finishes itself and starts MainActivity. On API 19 and above the status and
 * navigation bars are made translucent; below that the window goes fullscreen and hideSystemUi
 * hides whatever the running version allows. The back key is ignored, so the timed hand-off is the
 * only way forward. Each creation also records a custom StatService event.
 */
package com.obmelix.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.talrator.jjcj.R;
import com.tencent.stat.StatService;

/**
 * 开机闪屏界面
 */
public class SplashActivity extends BaseActivity {


	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            //for lower api versions.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideSystemUi();
        }
		setContentView(R.layout.activity_splash);
		rootView = findViewById(R.id.splash_rl_root);
		AlphaAnimation animation= new AlphaAnimation(0.3f, 1f);
		animation.setDuration(1000);
		rootView.startAnimation(animation);
		// The delay counts from here, so the fully opaque screen stays for about 1.5 seconds after
		// the fade ends.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.finish();
				SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
			}
		}, 2500);
		StatService.trackCustomEvent(this, "onCreate", "");
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	public void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		// Below API 14 nothing is hidden; from API 16 the status bar is hidden along with the
    		// navigation bar.
    		int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            	flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        	}      
        	getWindow().getDecorView().setSystemUiVisibility(flag);
    	}  
	}
}
