/*
 * Opens the ShareSDK one-key share dialog for the app, a news item, a merchant, an activity, a
 * group or an invite. One lazily created instance initialises the SDK once and keeps a single
 * OnekeyShare object that every method fills with title, links, text and site before calling show.
 * Because that object is shared, each field keeps the value from the previous share until a method
 * sets it again. The methods that set no image leave the last image in place.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixrelin.aopayun.R;

public class ShareManager {

	/**
	 * Created on the first getInstance call and kept for the process, so the SDK initialisation in
	 * the constructor runs once.
	 */
	private static ShareManager mShareManager = null;
	private Context mContext;
	/**
	 * Reused for every share; each show method overwrites the fields it sets and leaves the rest
	 * as they were.
	 */
	private OnekeyShare oks;

	/**
	 * Initialises ShareSDK before creating OnekeyShare, so the SDK is set up before any share
	 * object exists.
	 */
	private ShareManager(Context context) {
		mContext = context;
		ShareSDK.initSDK(mContext);
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
	}

	/**
	 * Later calls ignore their Context, so dialogs are shown with the Context passed on the first
	 * call.
	 */
	public static ShareManager getInstance(Context context) {
		if (mShareManager == null) {
			mShareManager = new ShareManager(context);
		}
		return mShareManager;
	}

	public void showFriendShare() {
		oks.setTitle("Skyline云-大众航空爱好者的全方位服务平台");
		oks.setImageUrl("http://share.example/files/upload/pub/images/logo.jpg");
		oks.setTitleUrl("http://share.example/member/manager/download.htm");
		oks.setText("航空科普、有奖答题、劲酷飞行视频，还有免费获得航空体验及航展门票机会哟，2016年我们一起飞！");
		oks.setUrl("http://share.example/member/manager/download.htm");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/member/manager/download.htm");
		oks.show(mContext);
	}
	/**
	 * The title link, the shared URL and the site link are all the same detail page, built by
	 * appending id to a fixed prefix; id is concatenated as given, without encoding.
	 */
	public void showNewsShare(String title,String imageurl,String newdesc,String id) {
		oks.setTitle(title);
		oks.setTitleUrl("http://share.example/newsInfo/manager/h5_getNewsDetail.htm?newsId="+id);
		oks.setText(newdesc);
		// Only an image URL exactly equal to the files root prefix is swapped for the default
		// logo. Any other value goes to setImageUrl as given, including null, because equals on
		// the literal returns false for null.
		if(("http://share.example/files/").equals(imageurl)){
			oks.setImageUrl("http://share.example/files/upload/pub/images/logo.jpg");
		}else{
			oks.setImageUrl(imageurl);
		}
		oks.setUrl("http://share.example/newsInfo/manager/h5_getNewsDetail.htm?newsId="+id);
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/newsInfo/manager/h5_getNewsDetail.htm?newsId="+id);
		oks.show(mContext);
	}
	/**
	 * Same flow as showNewsShare with the merchant detail page; the image rule is the same.
	 */
	public void showCompanyShare(String title,String imageurl,String newdesc,String id) {
		oks.setTitle(title);
		oks.setTitleUrl("http://share.example/merchantInfo/manager/html5_merchantInfo.htm?merchantId="+id);
		oks.setText(newdesc);
		if(("http://share.example/files/").equals(imageurl)){
			oks.setImageUrl("http://share.example/files/upload/pub/images/logo.jpg");
		}else{
			oks.setImageUrl(imageurl);
		}
		oks.setUrl("http://share.example/merchantInfo/manager/html5_merchantInfo.htm?merchantId="+id);
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/merchantInfo/manager/html5_merchantInfo.htm?merchantId="+id);
		oks.show(mContext);
	}
	/**
	 * Activity detail share; it differs from the no-argument showActivityShare overload below,
	 * which uses fixed text and links.
	 */
	public void showActivityShare(String title,String imageurl,String newdesc,String id) {
		oks.setTitle(title);
		oks.setTitleUrl("http://share.example/activitys/manager/html5/getActivitysDetail.htm?activitysId="+id);
		oks.setText(newdesc);
		if(("http://share.example/files/").equals(imageurl)){
			oks.setImageUrl("http://share.example/files/upload/pub/images/logo.jpg");
		}else{
			oks.setImageUrl(imageurl);
		}
		oks.setUrl("http://share.example/activitys/manager/html5/getActivitysDetail.htm?activitysId="+id);
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://share.example/activitys/manager/html5/getActivitysDetail.htm?activitysId="+id);
		oks.show(mContext);
	}
	/**
	 * Sets no image URL, so the image from the most recent share with an image stays on the shared
	 * object.
	 */
	public void showGroupShare() {
		oks.setTitle(mContext.getString(R.string.share));
		oks.setTitleUrl("http://api.example");
		oks.setText("我是分享文本3");
		oks.setUrl("http://api.example");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://api.example");
		oks.show(mContext);
	}
	
	public void showActivityShare() {
		oks.setTitle(mContext.getString(R.string.share));
		oks.setTitleUrl("http://api.example");
		oks.setText("我是分享文本4");
		oks.setUrl("http://api.example");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://api.example");
		oks.show(mContext);
	}
	
	public void showInviteShare() {
		oks.setTitle(mContext.getString(R.string.share));
		oks.setTitleUrl("api.example");
		oks.setText("我是分享文本5");
		oks.setUrl("http://api.example");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://api.example");
		oks.show(mContext);
	}
	
}
