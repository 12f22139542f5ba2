/*
 * Drives the main tab bar: checking a radio button shows the fragment at the same child position
 * in one container, adding it on first use and hiding the others. currentTab is static, so a new
 * adapter restores the last tab in its constructor. Child position 2 adds and shows no fragment;
 * its check only pauses the current fragment and reaches the extra listener. Position 4 is shown
 * but recorded as tab 0.
 */
package com.ixrelin.aopayun.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MLog;

import java.util.List;

/**
 * 管理fragment集合的类
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
  Activity activity;
  private List<BaseFragment> mFragments;
  private FragmentActivity mFragmentActivity;
  private int mFragmentContentId;
  /**
   * Static, so every FragmentTabAdapter reads and writes one value. The constructor adds
   * mFragments.get(currentTab) using whatever an earlier instance left there.
   */
  public static int currentTab = 0;
  private RadioGroup mRadioGroup;
  private static int[] tabids = new int[] {
      R.id.fragment_square, R.id.fragment_group,
      R.id.fragment_ticket, R.id.fragment_my
  };
  private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

  public FragmentTabAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragments,
      int fragmentContentId, RadioGroup RGroup, Activity activity) {
    this.activity = activity;
    mFragmentActivity = fragmentActivity;
    mFragments = fragments;
    mFragmentContentId = fragmentContentId;
    mRadioGroup = RGroup;
    FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
    ft.add(fragmentContentId, getCurrentFragment());
    ft.commit();
    // A stored 4 is reset to 0; a stored 3 (the fourth button) checks tabids[2], since tabids
    // leaves out the centre button.
    if (currentTab == 4) {
      currentTab = 0;
      mRadioGroup.check(tabids[currentTab]);
    } else if (currentTab == 3) {
      mRadioGroup.check(tabids[currentTab - 1]);
    } else {
      mRadioGroup.check(tabids[currentTab]);
    }
    // Attached only after the initial check, so that check does not run onCheckedChanged.
    mRadioGroup.setOnCheckedChangeListener(this);
  }



  /**
   * Switches from code: pauses the current fragment by a direct call, resumes or adds the target,
   * shows only the target, then rechecks the button with the listener detached.
   */
  public void setCurrentFragment(int cur) {
    if (currentTab == cur)
      return;
    Fragment fragment = mFragments.get(cur);
    FragmentTransaction ft = obtainFragmentTransaction(cur);
    Fragment curFragment = getCurrentFragment();
    if (curFragment.isAdded()) {
      getCurrentFragment().onPause();
    }
    if (fragment.isAdded())
      fragment.onResume();
    else {
      ft.add(mFragmentContentId, fragment);// 替换当前的fragment
    }
    ft.commit();
    showTabAtIndex(cur);
    // 不触发onCheckedChanged()
    mRadioGroup.setOnCheckedChangeListener(null);
    mRadioGroup.check(tabids[currentTab]);
    mRadioGroup.setOnCheckedChangeListener(this);
  }



  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    MLog.v("fragmentTabAdapter", "onCheckedChanged");
    for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
      if (mRadioGroup.getChildAt(i).getId() == checkedId) {
        Fragment fragment = mFragments.get(i);
        FragmentTransaction ft = obtainFragmentTransaction(i);
        Fragment curFragment = getCurrentFragment();
        if (curFragment.isAdded())
          getCurrentFragment().onPause();
        if (fragment.isAdded()) {
          fragment.onResume();
        }else if (i != 2) {
          ft.add(mFragmentContentId, fragment);
        }
        ft.commit();
        if (i != 2) {
          showTabAtIndex(i);
        }
        // Called for every matched position, including 2, so the listener can still react to the
        // centre button.
        if (onRgsExtraCheckedChangedListener != null) {
          onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, i);
        }

      }
    }
  }

  public void showTabAtIndex(int idx) {
    for (int i = 0; i < mFragments.size(); i++) {
      Fragment fragment = mFragments.get(i);
      FragmentTransaction ft = obtainFragmentTransaction(idx);
      if (idx == i) {
        ft.show(fragment);
      } else {
        ft.hide(fragment);
      }
      ft.commit();
    }
    currentTab = idx;
    // Example: idx 4 shows mFragments.get(4) and hides the rest, but currentTab ends as 0, so
    // getCurrentFragment then returns the first fragment.
    if (currentTab == 4) {
      currentTab = 0;
    }
  }



  public void removeAllFragment() {
    FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();

    for (int i = 0; i < mFragments.size(); i++) {
      Fragment fragment = mFragments.get(i);
      ft.remove(fragment);
    }
    // Allows removal after the activity state is saved, where a plain commit would throw.
    ft.commitAllowingStateLoss();
  }



  /**
   * The index is not used; each call starts a fresh transaction from the activity's fragment
   * manager.
   */
  private FragmentTransaction obtainFragmentTransaction(int index) {
    return mFragmentActivity.getSupportFragmentManager().beginTransaction();
  }



  public int getCurrentTab() {
    return currentTab;
  }



  public BaseFragment getCurrentFragment() {
    return mFragments.get(currentTab);
  }



  public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
    return onRgsExtraCheckedChangedListener;
  }



  public void setOnRgsExtraCheckedChangedListener(
      OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
    this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
  }

  public static interface OnRgsExtraCheckedChangedListener {
    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
  }
}
