/*
 * Hosts the main hall: a title bar, a left sliding menu holding the personal fragment, and one
 * container where bottom radio tabs switch between the video-room and text-room fragments. Both
 * fragments are added to that container once, and a tab change hides one and shows the other, so
 * switching keeps their state rather than recreating them. The activity is registered with
 * AccountManager as a LoginListener from onCreate to onDestroy, and it refreshes the personal and
 * video fragments when the user logs in or out. Back closes an open menu first; otherwise it takes
 * a second press within two seconds to exit.
 */
package com.obmelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;

import com.obmelix.AccountManager;
import com.obmelix.adapter.FragmentViewPagerAdapter;
import com.obmelix.fragment.HomeFragment;
import com.obmelix.fragment.PersonalFragment;
import com.obmelix.fragment.TextRoomMainFragment;
import com.obmelix.fragment.VideoRoomMainFragment;
import com.obmelix.listener.LoginListener;
import com.obmelix.service.UpdateService;
import com.obmelix.util.AppUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.TitleBar;
import com.obmelix.view.slidingmenu.SlidingMenu;
import com.talrator.jjcj.R;

public class MainActivity extends BaseActivity implements LoginListener {

  private SlidingMenu mSlidingMenu;
  private TitleBar mTitleBar;
  /**
   * Time of the last back press that showed the exit toast; starting at 0 makes the first press
   * always show it.
   */
  private long mPressBackTime = 0;

  private TextRoomMainFragment mTextLiveMainFragment;
  private VideoRoomMainFragment mVideoLiveMainFragment;
  private HomeFragment mHomeFragment;
  private PersonalFragment mPersonalFragment;
  private FragmentViewPagerAdapter mViewPagerAdapter;

  private boolean mLogined = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // These two fragments must exist before initSlidingMenu and initView, which add them to the
    // layout.
    mVideoLiveMainFragment = new VideoRoomMainFragment();
    mPersonalFragment = new PersonalFragment();
    initTitleBar();
    initSlidingMenu();
    initView();
    initFragment();
    // Removed again in onDestroy so AccountManager stops calling back a destroyed activity.
    AccountManager.getInstance().addLoginListener(this);
    UpdateService.update(this, false);
  }

  @Override
  public void onDestroy() {
    AccountManager.getInstance().removeLoginListener(this);
    super.onDestroy();
  }

  private void initView() {
    // The video fragment is added visible, making it the starting tab.
    getFragmentManager().beginTransaction()
        .add(R.id.fragment_container, mVideoLiveMainFragment).commit();
  }

  private void initFragment() {
    mTextLiveMainFragment = new TextRoomMainFragment();
    // The text fragment is added hidden, so only the video rooms show at start.
    getFragmentManager().beginTransaction().add(R.id.fragment_container, mTextLiveMainFragment)
        .hide(mTextLiveMainFragment).commit();
    // the bottom tabs switch between the video rooms and the text rooms
    ((RadioGroup) findViewById(R.id.main_rg_tab))
        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than the text-room tab shows the video fragment.
            boolean text = checkedId == R.id.main_rb_textroom;
            getFragmentManager().beginTransaction()
                .hide(text ? mVideoLiveMainFragment : mTextLiveMainFragment)
                .show(text ? mTextLiveMainFragment : mVideoLiveMainFragment).commit();
          }
        });
  }

  public void initTitleBar() {
    mTitleBar = (TitleBar) findViewById(R.id.titlebar);
    mTitleBar.setLeftIcon(R.drawable.button_selector_more);
    mTitleBar.setRightIcon(R.drawable.button_selector_search);
    mTitleBar.setLeftIconOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleSlidingMenu();
      }
    });

    mTitleBar.setRightIconOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startRoomSearchActivity();
      }
    });

    mTitleBar.setTitle(getString(R.string.hall));
  }

  private void initSlidingMenu() {
    mSlidingMenu = new SlidingMenu(this);
    mSlidingMenu.setMode(0);
    mSlidingMenu.setTouchModeAbove(1);
    mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
    mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    mSlidingMenu.setFadeDegree(0.35f);
    mSlidingMenu.attachToActivity(this, 1);
    // This second setTouchModeAbove call replaces the first, so 0 is the value in effect.
    mSlidingMenu.setTouchModeAbove(0);
    mSlidingMenu.setMenu(R.layout.layout_sliding_menu);

    // The menu layout set just above supplies the container the personal fragment goes into.
    getFragmentManager().beginTransaction()
        .replace(R.id.sliding_menu_fl_menu, mPersonalFragment).commit();

  }

  @Override
  public void onBackPressed() {
    if (mSlidingMenu.isMenuShowing()) {
      mSlidingMenu.showContent();
    } else {
      long currTime = System.currentTimeMillis();
      // a second back press within two seconds exits
      if (currTime - mPressBackTime > 2000L) {
        ToastUtil.showToast(this, getString(R.string.show_exit));
        mPressBackTime = currTime;
      } else {
        System.exit(0);
      }
    }
  }

  private void startRoomSearchActivity() {
    startActivity(new Intent(this, RoomSearchActivity.class));
  }

  private void toggleSlidingMenu() {
    if (mSlidingMenu.isMenuShowing()) {
      mSlidingMenu.showContent();
    } else {
      mSlidingMenu.showMenu();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    toggleSlidingMenu();
    // The menu key only toggles the sliding menu; returning false shows no options menu.
    return false;
  }

  @Override
  public void onLoginSuccessful() {
    mLogined = true;
    // The fragment refreshes are posted to the UI thread, whatever thread AccountManager calls
    // from.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mPersonalFragment != null) {
          mPersonalFragment.refresh();
        }
        if (mVideoLiveMainFragment != null) {
          mVideoLiveMainFragment.updateHistoryFragmentView();
        }
      }
    });
  }

  @Override
  public void onLogining() {
  }

  @Override
  public void onLoginFailed() {
    mLogined = false;
  }

  @Override
  public void onLogout() {
    mLogined = false;
    // Unlike onLoginSuccessful, these refreshes run directly on the calling thread.
    if (mPersonalFragment != null) {
      mPersonalFragment.refresh();
    }
    if (mVideoLiveMainFragment != null) {
      mVideoLiveMainFragment.updateHistoryFragmentView();
    }
  }

  @Override
  public void onLoginInvalid() {
    // The toast is skipped when LoginActivity is already on top; the personal fragment then opens
    // the login screen either way.
    if (!AppUtil.isTopActivity(this, LoginActivity.class.getName())) {
      ToastUtil.showToast(MainActivity.this,
          getString(R.string.show_error_invalid_password_username));
    }
    mPersonalFragment.startLoginActivity();
  }
}
