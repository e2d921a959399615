/*
 * Base fragment that holds mRootView, which the subclasses inflate once in onCreateView and then
 * return again on later calls.
 */
package com.obmelix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public class BaseFragment extends Fragment {
    
    protected View mRootView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
