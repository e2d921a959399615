/*
 * Chat input panel that switches between the system soft keyboard and a paged grid of animated
 * face icons. A chosen face is inserted into the edit text as a "[$n$]" token with a GIF image
 * span over it. onCreateView inflates the layout once, and initView wires the views and adds a
 * one-shot listener that records the panel height at its first layout. To switch to faces, the
 * code compares the current height with that recorded height. If they match, the pager is shown at
 * once. If not, the keyboard is hidden, and the pager appears only after the root's bottom has
 * moved down by more than 100dp.
 */
package com.obmelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmelix.view.ChatEditText;
import com.obmelix.view.GifCache;
import com.obmelix.view.VerticalImageSpan;
import com.talrator.jjcj.R;

import pl.droidsonroids.gif.GifDrawable;

public class ChatEditFragment extends BaseFragment {

    /**
     * Each inner array is one pager page, so there is one page of 34 icons; each number names the
     * asset n.gif and becomes the face path.
     */
    private static final int[][] faces = {
        { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21,
            22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, } };
    private ChatEditText chatEditor;
    private ImageView faceImageView;
    private ViewPager facePager;
    private LayoutInflater mInflater;
    private Context context;
    private InputMethodManager imm;
    /**
     * Root height from the first layout; showInputMethod compares against it to choose between
     * showing the pager at once and waiting for the layout to grow.
     */
    private int inputFrameSize;
    /**
     * Pixels per dp, used for the 100dp threshold and to scale the GIF bounds.
     */
    private float density;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // widget_chat_input is a <merge>, so it is inflated into a vertical LinearLayout, as
            // ChatInputWidget inflates it into itself.
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            mRootView = inflater.inflate(R.layout.widget_chat_input, root, true);
            mInflater = LayoutInflater.from(getActivity());
            initView();
        }
        // These run on every call, so they follow the current activity even when the cached root
        // view is reused.
        context = getActivity();
        imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        density = getResources().getDisplayMetrics().density;
        return mRootView;
    }
    
    private void initView() {
        chatEditor = (ChatEditText) mRootView.findViewById(R.id.chat_et_message);
        facePager = (ViewPager) mRootView.findViewById(R.id.chat_vp_face_pager);
        faceImageView = (ImageView) mRootView.findViewById(R.id.chat_iv_face);
        mRootView.addOnLayoutChangeListener(onFirstLayoutListener);
        
        facePager.setAdapter(new FacePagerAdapter());
        
        faceImageView.setOnClickListener(mClickListener);
    }
    
    private void insertFace(String path) {
        // The face goes in at the cursor start. For example, path "7" at position 3 inserts
        // "[$7$]" at positions 3 to 8, and the span covers exactly those five characters.
        int pos = chatEditor.getSelectionStart();
        String imageString = "[$" + path + "$]";
        Editable editable = chatEditor.getText();
        editable.insert(pos, imageString);
        // Without a cached drawable the token stays as plain text, and setHasFace is not called.
        GifDrawable gifDrawable = GifCache.getGifDrawable(String.valueOf(path));
        if(gifDrawable != null){
            ImageSpan imageSpan = new VerticalImageSpan(gifDrawable);
            editable.setSpan(imageSpan, pos, pos + imageString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatEditor.setHasFace(true);
        }
    }
    
    private OnClickListener mClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_iv_face:
                    toggleFaceView();
                    break;
                    
                default:
                    break;
            }
            
        }
    };
    
    private OnLayoutChangeListener onFirstLayoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The listener removes itself right after this, so inputFrameSize keeps only the
            // height from the first layout.
            inputFrameSize = mRootView.getMeasuredHeight();
            mRootView.removeOnLayoutChangeListener(onFirstLayoutListener);
            System.out.println("input: h1:"+inputFrameSize);
        }
    };
    
    private OnLayoutChangeListener onInputFrameSizeChangeListener = new OnLayoutChangeListener() {
        
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            System.out.println("input: bottom:"+bottom+" oldBottom:"+oldBottom);
            // Fires when the bottom grows by more than 100dp, for example more than 300px at
            // density 3. The listener then removes itself, so the pager is shown once for each
            // hide request.
            if(bottom - oldBottom > 100 * density){
                showFacePager();
                mRootView.removeOnLayoutChangeListener(onInputFrameSizeChangeListener);
            }
        }
    };
    
    private void toggleFaceView(){
        // The icon's selected flag tracks which input was chosen: a click on the unselected icon
        // selects it and opens the keyboard, and a click on the selected icon clears it and shows
        // faces.
        if(faceImageView.isSelected()){
            faceImageView.setSelected(false);
            showInputMethod(false);
        }else{
            faceImageView.setSelected(true);
            showInputMethod(true);
        }
    }
    
    private void showInputMethod(boolean isSystemIM){
        if(isSystemIM){
            // The pager is hidden before the keyboard opens, so the two do not take space at the
            // same time.
            facePager.setVisibility(View.GONE);
            imm.showSoftInput(chatEditor, 0);
        }else{
            // The same height as at the first layout means the panel is not shrunk, so the pager
            // can appear at once.
            if(mRootView.getMeasuredHeight() == inputFrameSize){
                showFacePager();
            }else{
                // The listener is added before the keyboard is hidden, so the layout change caused
                // by hiding is not missed.
                mRootView.addOnLayoutChangeListener(onInputFrameSizeChangeListener);
                imm.hideSoftInputFromWindow(chatEditor.getWindowToken(), 0);
            }
        }
    }
    
    private void showFacePager(){
        facePager.setVisibility(View.VISIBLE);
        Animation faceEnterAnimation = AnimationUtils.loadAnimation(context, R.anim.face_enter);
        facePager.startAnimation(faceEnterAnimation);
    }
    
    private class FacePagerAdapter extends PagerAdapter {
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);  
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the GridView itself as the page key, so an identity check is
            // enough.
            return view == object;
        }
        
        @Override
        public int getCount() {
            return faces.length;
        }
        
        @Override
        public Object instantiateItem(View view, int position) {
            
            ViewPager viewPager = (ViewPager) view;
            // facePager is passed only for layout params; attach is false because addView below
            // adds the grid.
            GridView gridView = (GridView) mInflater.inflate(R.layout.room_face_grid,facePager,false);
            gridView.setAdapter(new FaceGridAdapter(faces[position]));
            gridView.setOnItemClickListener(new OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // FaceGridAdapter.getView stores the face number as the tag, and it is turned
                    // into the string path here.
                    String path = String.valueOf(view.getTag());
                    insertFace(path);
                }
            });
            viewPager.addView(gridView);
            return gridView;
        }
    }

    private class FaceGridAdapter extends BaseAdapter {

        private final int[] faces;
        
        public FaceGridAdapter(int[] faces) {
            this.faces = faces;
        }



        @Override
        public int getCount() {
            // A null array gives an empty grid instead of an exception.
            return this.faces == null ? 0 : this.faces.length;
        }

        @Override
        public Object getItem(int position) {
            return this.faces[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) (convertView == null ? mInflater
                    .inflate(R.layout.room_face_grid_item, parent, false)
                    : convertView);
            try {
                // Each call decodes the GIF from assets again, for example 7.gif for face 7. On
                // failure the trace is printed and the view is returned without a new image or
                // tag.
                GifDrawable gifDrawable = new GifDrawable(
                        context.getResources().getAssets(),
                        String.valueOf(faces[position])+".gif");
                // Intrinsic size is scaled to pixels with rounding: a 20px width at density 1.33
                // gives (int)(26.6 + 0.5) = 27.
                gifDrawable.setBounds(
                        0,
                        0,
                        (int) (gifDrawable.getIntrinsicWidth() * density + 0.5),
                        (int) (gifDrawable.getIntrinsicHeight() * density + 0.5));
                // Stopped, so the icons in the grid are shown without animating.
                gifDrawable.stop();
                imageView.setImageDrawable(gifDrawable);
                imageView.setTag(faces[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageView;
        }
    }
}
