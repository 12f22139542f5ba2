/*
 * Hosts a two-page ViewPager holding a FlyShareFragment and a FlyMemberFragment, with two
 * title-bar areas that switch between them and a highlight view that slides under the selected
 * tab. onCreateView binds the views, computes the slide offsets and builds the pager, in that
 * order. Taps and page selections both move the pager, update currentItem and tell the visible
 * child whether to refresh. The page-change listener starts a 100 ms translate animation, and that
 * animation's listener recolors the tab labels and resets the allowRefreshShare and
 * allowRefreshMember flags, which gate refreshes on taps.
 */
package com.ixrelin.aopayun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.FragmentViewPagerAdapter;
import com.ixrelin.aopayun.libs.BaseFragment;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.utils.DisplayUtils;
import com.ixrelin.aopayun.utils.EnvironmentUtils;

import java.util.ArrayList;

/**
 * 主页面推荐盘的fragment
 */
public class FragmentMainTabRecommend extends BaseFragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Page indices into fragmentsList and the pager; initViewPagerContent adds the share page
     * first and the member page second, so these values must match that order.
     */
    public final static int TOP_TAB_FLY_SHARE_INDEX = 0;
    public final static int TOP_TAB_FLY_MEMBER_INDEX = 1;

    private View view;
    private ImageButton mLeftBtn;// 标题栏左边按钮
    private RelativeLayout mRightBtnView;

    private TextView mRightBtn;// 标题栏右边按钮
    private View flyShareLayout;// 飞行分享区域
    private View flyMemberLayout;// 飞行加入
    private RadioButton btnFlyShare;// 飞行分享
    private RadioButton btnFlyMember;// 飞行加入
    private View btnRedio;
    private ViewPager mViewPager;// 推荐盘划页面的容器

    private FragmentViewPagerAdapter mPagerAdapter;// 推荐盘划页面的适配器
    private String userid;

    /**
     * Horizontal pixel offsets for the highlight slide, set in computeOffset: positionA is the
     * start delta when returning to the share tab and positionB is the end delta when moving to
     * the member tab.
     */
    private int positionA;
    private int positionB;

    private boolean isComplete = false;
    private int intComplete = 0;
    private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();// 集合存储子Fragment

    /**
     * currIndex is the page last selected and lastIndex the one before it; lastIndex starts at -1,
     * which matches neither case in onAnimationStart, so the first animation changes no flag
     * there.
     */
    private int currIndex = 0;
    private int lastIndex = -1;
    private LinearLayout blueBack;
    private boolean firstInit = false;
    private boolean shareRefresh = false;
    private boolean memberRefresh = false;
    // 看是否需要刷新
    private boolean allowRefreshShare = true;
    /**
     * Both start true; onClick reads them to decide whether to touch the current child's refresh
     * flag, and the animation listener rewrites them on each tab change.
     */
    private boolean allowRefreshMember = true;

    /**
     * Public copy of the selected page index, kept in step with the pager by onClick and
     * onPageSelected and read by switchFragment.
     */
    public int currentItem = 0;

    Animation animation = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = mInflater.inflate(R.layout.fragment_recommend, container, false);
        initTitle(view);
        // computeOffset runs before initViewPagerContent, so positionA and positionB are filled
        // before the page-change listener is registered.
        computeOffset();
        initViewPagerContent();
        return view;
    }

    /**
     * 标题栏部分
     */
    private void initTitle(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.recommon_viewpager);
        blueBack = (LinearLayout) view.findViewById(R.id.main_bg_view);
        flyShareLayout = view.findViewById(R.id.rl_fly_share);
        flyMemberLayout = view.findViewById(R.id.rl_fly_member);
        // Both title areas route to onClick, which switches pages by tab index.
        flyShareLayout.setOnClickListener(this);
        flyMemberLayout.setOnClickListener(this);
        btnFlyShare = (RadioButton) view.findViewById(R.id.rb_fly_share);
        btnFlyMember = (RadioButton) view.findViewById(R.id.rb_fly_member);
        btnRedio = view.findViewById(R.id.fly_radiogroup);
    }

    /**
     * 初始化中间部分的容器,实现animation,用于滑动
     */
    private void initViewPagerContent() {
        FlyShareFragment flyShareFragment = new FlyShareFragment();
        FlyMemberFragment flyMemberFragment = new FlyMemberFragment();

        // Cleared first because the list is a field that outlives the view, so a repeated
        // onCreateView on the same instance still leaves exactly two entries.
        fragmentsList.clear();
        fragmentsList.add(flyShareFragment);
        fragmentsList.add(flyMemberFragment);

        // Uses the child fragment manager, so the two pages are managed by this fragment rather
        // than by the host activity.
        mPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragmentsList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(changeListener);

        mViewPager.setCurrentItem(TOP_TAB_FLY_SHARE_INDEX);//初始化fragment
        currentItem = TOP_TAB_FLY_SHARE_INDEX;
    }

    /**
     * 计算滑动的偏移量
     */
    private void computeOffset() {
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        int screenHeight = DisplayUtils.getScreenHeight(getActivity());

        String model = EnvironmentUtils.getMobileModel();
        MLog.d(TAG, "model:" + model + ",width:" + screenWidth + ",height:"
                + screenHeight);
        // The tab strip is taken as 150 dp, and half of it is one tab's width. Example: where 150
        // dp converts to 300 px, offSet is 150, positionB is 149 and positionA is 150 minus
        // DisplayUtils.getValue.
        int titleWidth = DisplayUtils.dp2px(150);

        int offSet = (int) (titleWidth / 2.0);
        int value = DisplayUtils.getValue(getActivity());

        positionA = offSet - value;
        positionB = offSet - 1;
    }

    /**
     * Returns null until onCreateView has assigned mViewPager; otherwise asks the adapter for the
     * item at the pager's current index, which onClick and refreshAllTab then type-check.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        if (mViewPager != null) {
            int curPosition = mViewPager.getCurrentItem();

            fragment = mPagerAdapter.getItem(curPosition);

        }
        return fragment;
    }

    /**
     * RadioGroup的监听事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio button id to its page index; other ids are ignored.
        switch (checkedId) {
            case R.id.rb_fly_share:
                mViewPager.setCurrentItem(TOP_TAB_FLY_SHARE_INDEX);
                break;
            case R.id.rb_fly_member:
                mViewPager.setCurrentItem(TOP_TAB_FLY_MEMBER_INDEX);
                break;
        }
    }

    private void refreshHot(boolean refreshHot) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the share area calls setRefresh(true) only when the share page is already
            // showing and allowRefreshShare is set; it then selects the share page and calls
            // refreshAllTab(false) on whatever page the pager now reports.
            case R.id.rl_fly_share:
                //当前为飞行分享页时才进行刷新
                if(allowRefreshShare) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof FlyShareFragment) {
                        FlyShareFragment shareFragment = (FlyShareFragment) mPagerAdapter.getItem(TOP_TAB_FLY_SHARE_INDEX);
                        shareFragment.setRefresh(true);
                    }
                }
                mViewPager.setCurrentItem(TOP_TAB_FLY_SHARE_INDEX);
                currentItem = TOP_TAB_FLY_SHARE_INDEX;
                refreshAllTab(false);
                break;
            // On a member tap, a share page that is still showing gets setRefresh(false) before
            // the pager moves to the member page.
            case R.id.rl_fly_member:
                //当前为飞行分享页时取消其刷新
                if(allowRefreshMember) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof FlyShareFragment){
                        FlyShareFragment shareFragment = (FlyShareFragment) fragment;
                        shareFragment.setRefresh(false);
                    }
                }
                mViewPager.setCurrentItem(TOP_TAB_FLY_MEMBER_INDEX);
                currentItem = TOP_TAB_FLY_MEMBER_INDEX;
                refreshAllTab(false);
                break;

        }
    }

    /**
     * Fragment刷新
     */
    public void refreshAllTab(boolean isRefresh) {
        // isRefresh is passed only to a FlyShareFragment; a FlyMemberFragment is always given true
        // whatever isRefresh is, and a null current fragment is skipped.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof FlyShareFragment) {
                FlyShareFragment subFragment  = (FlyShareFragment) fragment;
                subFragment.setRefresh(isRefresh);
            }else if (fragment instanceof FlyMemberFragment){
                FlyMemberFragment subFragment  = (FlyMemberFragment) fragment;
                subFragment.setRefresh(true);
            }
        }
    }

    /**
     * ViewPager切换监听方法
     */
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case TOP_TAB_FLY_SHARE_INDEX:
                    // Slides the highlight from positionA back to its laid-out x over 100 ms.
                    Animation animation = new TranslateAnimation(positionA, 0, 0, 0);
                    //当用户切换到飞行分享页且需要刷新时
                    if (shareRefresh) {//自动刷新
                        FlyShareFragment shareFragment = (FlyShareFragment) mPagerAdapter.getItem(TOP_TAB_FLY_SHARE_INDEX);
                        shareFragment.setRefresh(true);
                    }

                    firstInit = false;
                    mViewPager.setCurrentItem(TOP_TAB_FLY_SHARE_INDEX);
                    currentItem = TOP_TAB_FLY_SHARE_INDEX;

                    // lastIndex and currIndex are updated before startAnimation, so the animation
                    // listener sees the page being left and the page being entered.
                    lastIndex = currIndex;
                    currIndex = position;
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(100);
                    animation.setAnimationListener(animationListener);
                    blueBack.startAnimation(animation);
                    break;
                case TOP_TAB_FLY_MEMBER_INDEX:
                    // Moves the highlight from its laid-out x by positionB to sit under the member
                    // tab.
                    Animation memberAnimation = new TranslateAnimation(0, positionB, 0, 0);
                    //当用户切换到飞行加入页且需要刷新时
                    if (memberRefresh) {//自动刷新
                        refreshHot(memberRefresh);
                    }
                    mViewPager.setCurrentItem(TOP_TAB_FLY_MEMBER_INDEX);
                    currentItem = TOP_TAB_FLY_MEMBER_INDEX;

                    lastIndex = currIndex;
                    currIndex = position;
                    memberAnimation.setFillAfter(true);// True:图片停在动画结束位置
                    memberAnimation.setDuration(100);
                    memberAnimation.setAnimationListener(animationListener);
                    blueBack.startAnimation(memberAnimation);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Shared by both highlight animations: onAnimationStart clears allowRefreshMember when leaving
     * share or sets allowRefreshShare when leaving member, and onAnimationEnd sets the flags for
     * the entered page, colors its label white and colors the other label text_blue.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            switch (lastIndex) {
                case TOP_TAB_FLY_SHARE_INDEX:
                    allowRefreshMember = false;
                    break;
                case TOP_TAB_FLY_MEMBER_INDEX:
                    allowRefreshShare = true;
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switch (currIndex) {
                case TOP_TAB_FLY_SHARE_INDEX:
                    allowRefreshShare = true;
                    allowRefreshMember = false;
                    btnFlyMember.setTextColor(getResources().getColor(R.color.text_blue));
                    btnFlyShare.setTextColor(getResources().getColor(R.color.white));
                    break;
                case TOP_TAB_FLY_MEMBER_INDEX:
                    allowRefreshMember  = true;
                    btnFlyShare.setTextColor(getResources().getColor(R.color.text_blue));
                    btnFlyMember.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };

    /**
     * Moves the pager to the stored currentItem; does nothing before the view has been created.
     */
    public void switchFragment(int fragmentIndex) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(currentItem);
        }
    }

}
