package com.obmelix.fragment;

/**
 * No behaviour of its own beyond BaseFragment.
 */
public class HomeFragment extends BaseFragment {

}
