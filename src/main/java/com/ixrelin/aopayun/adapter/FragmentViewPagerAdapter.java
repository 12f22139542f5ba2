/*
 * Backs a ViewPager with a list of Fragments built by the caller. FragmentPagerAdapter asks
 * getItem only for pages it has not already attached, so each list entry is used as the page
 * itself.
 */
package com.ixrelin.aopayun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器，getItem 返回列表里的同一个 Fragment 实例
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return fragmentsList == null ? 0 : fragmentsList.size();
	}
}
