/*
 * Toggles the two message fragments inside one container, driven by a two-button radio group. The
 * constructor adds the fragment at currentTab and checks the matching button. onCheckedChanged
 * then pauses the outgoing fragment, resumes or adds the chosen one, sets the title and hides
 * every other fragment. setCurrentFragment repeats that switch from code while silencing the
 * listener. The extra listener, when set, hears about each user check after the switch is done.
 */
package com.ixrelin.aopayun.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MLog;

import java.util.List;

public class FragmentMessageTabAdapter implements RadioGroup.OnCheckedChangeListener {
  private Activity activity;
  private List<BaseFragment> mFragments;
  private FragmentActivity mFragmentActivity;
  private int mFragmentContentId;
  public int currentTab = 0;
  private RadioGroup mRadioGroup;
  private TextView mTitle;
  /**
   * Ids by fragment position: entry i must be the group's i-th child and belong with
   * mFragments.get(i).
   */
  private static int[] tabids = new int[] {
      R.id.company_message, R.id.system_message
  };
  private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

  public FragmentMessageTabAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragments,
      int fragmentContentId, RadioGroup RGroup, Activity activity) {
    this.activity = activity;
    mFragmentActivity = fragmentActivity;
    mFragments = fragments;
    mFragmentContentId = fragmentContentId;
    mRadioGroup = RGroup;
    mTitle = (TextView) activity.findViewById(R.id.base_title_text);
    FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
    ft.add(fragmentContentId, getCurrentFragment());
    ft.commit();

    // The listener is not yet attached, so this initial check does not re-enter onCheckedChanged.
    mRadioGroup.check(tabids[currentTab]);
    mRadioGroup.setOnCheckedChangeListener(this);
  }



  /**
   * The outgoing fragment gets a direct onPause call, and the target is either resumed or added
   * before showTabAtIndex hides all others. Calling with the current index returns at once, and no
   * title is set here.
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
    // The checked id is matched against each child in turn. The matching position picks both the
    // fragment and the title; for example, child 0 shows mFragments.get(0) under the first title.
    for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
      if (mRadioGroup.getChildAt(i).getId() == checkedId) {
        Fragment fragment = mFragments.get(i);
        FragmentTransaction ft = obtainFragmentTransaction(i);
        Fragment curFragment = getCurrentFragment();
        setTitle(i);
        if (curFragment.isAdded())
          getCurrentFragment().onPause();
        if (fragment.isAdded()) {
          fragment.onResume();
        } else {
          ft.add(mFragmentContentId, fragment);
        }
        ft.commit();
        showTabAtIndex(i);
        if (onRgsExtraCheckedChangedListener != null) {
          onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(group, checkedId, i);
        }
      }
    }
  }

  /**
   * Runs a separate show or hide transaction for every fragment, then stores idx. Until then
   * getCurrentFragment still names the fragment being left.
   */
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
  }



  public void removeAllFragment() {
    FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();

    for (int i = 0; i < mFragments.size(); i++) {
      Fragment fragment = mFragments.get(i);
      ft.remove(fragment);
    }
    // Removing all fragments may happen after state is saved; commitAllowingStateLoss avoids the
    // exception a plain commit raises there.
    ft.commitAllowingStateLoss();
  }



  /**
   * The index parameter is unused; the result is always a new transaction from the same fragment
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



  /**
   * Indexes other than 0 and 1 keep whatever title is already shown.
   */
  private void setTitle(int i) {
    if (i == 0) {
      mTitle.setText("企业消息");
    } else if (i == 1) {
      mTitle.setText("系统消息");
    }
  }
}
