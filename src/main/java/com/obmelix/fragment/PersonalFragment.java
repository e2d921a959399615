/*
 * Personal menu screen. A header shows the account's nick and user id, or a default nick for a
 * visitor. Below it is a menu list whose entries depend on login state, and taps open the login,
 * register, detail, favorite, setting and helper screens. onCreateView inflates the layout once
 * and then runs initView followed by initData; refresh runs initData again to rebuild the header
 * and the menu. Results from the settings and login screens come back through onActivityResult,
 * which may open login or fall back to a guest login.
 */
package com.obmelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.RoomActivity;
import com.obmelix.RoomManager;
import com.obmelix.activity.FavoriteActivity;
import com.obmelix.activity.HelperActivity;
import com.obmelix.activity.LoginActivity;
import com.obmelix.activity.MyDetailActivity;
import com.obmelix.activity.RegisterActivity;
import com.obmelix.activity.SettingActivity;
import com.obmelix.adapter.SlidingMenuAdapter;
import com.obmelix.model.MenuItem;
import com.obmelix.model.Room;
import com.obmelix.view.CircleImageView;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements OnClickListener {
	
	private View mTopView;
    private CircleImageView mAvatarImageView;
    private TextView mNickTextView;
    private TextView mLevelTextView;
    
    private ListView mSlidingMenuListView;
    private SlidingMenuAdapter mSlidingMenuAdapter;
    
    /**
     * These are menu ids carried by MenuItem and matched in the click switch, not list positions,
     * because the visible entries vary with login state.
     */
    private static final int INDEX_LOGIN = 1;
    private static final int INDEX_MYDETAIL = 2;
    private static final int INDEX_REGISTER = 3;
    private static final int INDEX_FAVORITE = 4;
    private static final int INDEX_SETTING = 5;
    private static final int INDEX_HELPER = 6;
    
    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult.
     */
    public static final int REQUEST_CODE_SETTING = 1;
    public static final int REQUEST_CODE_LOGIN = 2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_personal, null);
            initView();
            initData();
        }
        
        return mRootView;
    }
    
    private void initView() {
    	// fill top component.
    	mAvatarImageView  = (CircleImageView) mRootView.findViewById(R.id.mydetail_iv_avatar);
        mNickTextView = (TextView) mRootView.findViewById(R.id.mydetail_tv_nick);
        mLevelTextView = (TextView) mRootView.findViewById(R.id.mydetail_tv_level);
        mTopView = mRootView.findViewById(R.id.mydetail_ll_top);
        
    	// fill menu list.
    	mSlidingMenuListView = (ListView) mRootView.findViewById(R.id.personal_lv_menu);
    	
        // The header row opens my detail through onClick, like the my-detail menu entry.
        mTopView.setOnClickListener(this);
        
        mSlidingMenuListView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch uses the item id, not the position: position 0 is login for a visitor
                // but my detail for a logged-in user.
                MenuItem item = mSlidingMenuAdapter.getItem(position);
                switch (item.getId()) {
                    case INDEX_LOGIN:
                        startLoginActivity();
                        break;
                    case INDEX_REGISTER:
                        startRegisterActivity();
                        break;
                    case INDEX_MYDETAIL:
                    	startMyDetailActivity();
                        break;
                    case INDEX_FAVORITE:
                    	startFavoriteActivity();
                        break;
                    case INDEX_SETTING:
                    	startSettingActivity();
                        break;
                    case INDEX_HELPER:
                    	startHelperActivity();
                        break;
                    default:
                        break;
                }
                
            }
        });
    }
    
    private void initData() {
    	//fill top data
    	if (AccountManager.getInstance().isNotLogin()) {
            mNickTextView.setText(getString(R.string.text_default_nick));
            mLevelTextView.setVisibility(View.INVISIBLE);
            
        } else {
            mNickTextView.setText(AccountManager.getInstance().getLastNick());
            // The level view shows the last user id; the + "" turns it into a String for setText.
            mLevelTextView.setText(AccountManager.getInstance().getLastUserId() + "");
            mLevelTextView.setVisibility(View.VISIBLE);
            
        }

        List<MenuItem> list = new ArrayList<MenuItem>();
        // Visitors get login and register, and logged-in users get my detail and favorite. Setting
        // and helper are added in both cases, so the menu always has four entries.
        if (AccountManager.getInstance().isNotLogin()) {
            // visitor
            list.add(new MenuItem(INDEX_LOGIN, getString(R.string.login), R.drawable.icon_menu_login));
            list.add(new MenuItem(INDEX_REGISTER, getString(R.string.register) , R.drawable.icon_menu_register));
        }else{
            list.add(new MenuItem(INDEX_MYDETAIL, getString(R.string.mydetail), R.drawable.icon_menu_login));
            list.add(new MenuItem(INDEX_FAVORITE, getString(R.string.favorite), R.drawable.icon_menu_favorite));
        }
        list.add(new MenuItem(INDEX_SETTING, getString(R.string.setting), R.drawable.icon_menu_setting));
        list.add(new MenuItem(INDEX_HELPER, getString(R.string.helper),R.drawable.icon_menu_helper));
        // A new adapter replaces the old one on each call, so refresh rebuilds the whole menu.
        mSlidingMenuAdapter = new SlidingMenuAdapter(getActivity(), 0, list);
        mSlidingMenuListView.setAdapter(mSlidingMenuAdapter);
    }

    public void startLoginActivity() {
    	// REORDER_TO_FRONT brings an existing LoginActivity in the task to the front instead of
    	// starting another one.
    	Intent intent = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }
    
	private void startRegisterActivity(){
        startActivity(new Intent(getActivity(), RegisterActivity.class));
    }
    
    private void startHelperActivity(){
    	// Exactly one service room opens RoomActivity directly, with the same extras as
    	// BaseRoomGridFragment. More than one opens HelperActivity. A null or empty list does
    	// nothing.
    	List<Room>  serviceRoomList = RoomManager.getInstance().getServiceVideoRoomList();
    	if (null != serviceRoomList){
    		if (1 == serviceRoomList.size()){
    			Room room = serviceRoomList.get(0);
    			Intent intent = new Intent();
     	        intent.putExtra("roomid", room.getId());
     	        intent.putExtra("roomName", room.getName());
     	        intent.putExtra("addr", room.getAddr());
     	        intent.setClass(getActivity(), RoomActivity.class);
     	        startActivity(intent);
    		}
    		else if (1 <serviceRoomList.size()){
    			startActivity(new Intent(getActivity(), HelperActivity.class));
    		}
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from settings opens login. Any other result from login, such as backing out,
        // triggers a guest login. All other combinations are ignored.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE_SETTING){
                startLoginActivity();
            }
        }else{
            if(requestCode == REQUEST_CODE_LOGIN){
                AccountManager.getInstance().guestLogin();
            }
        }
    };
    
    private void startSettingActivity(){
        startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_CODE_SETTING);
    }
    
    private void startFavoriteActivity(){
    	startActivity(new Intent(getActivity(), FavoriteActivity.class));
    }
    
    private void startMyDetailActivity(){
    	// Visitors are sent to login instead of the detail screen.
    	if (AccountManager.getInstance().isNotLogin()) {
            startLoginActivity();
        }else{
            startActivity(new Intent(getActivity(), MyDetailActivity.class));
        }
    }
    
    /**
     * 在data更新后调用
     */
    public void refresh() {
        // Skipped while detached, because initData needs getActivity and getString.
        if (isAdded()) {
            initData();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	// Only the header view registers this listener, so this case is the only path in use.
        	case R.id.mydetail_ll_top:
        		startMyDetailActivity();
        		break;
        	default:
        		break;
        }
    }
    
}
