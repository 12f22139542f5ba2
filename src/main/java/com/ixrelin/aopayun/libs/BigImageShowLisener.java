package com.ixrelin.aopayun.libs;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ixrelin.aopayun.widget.DialogFactory;

import java.util.ArrayList;

/**
 * Click listener that opens a pager of images starting at position.
 */
public class BigImageShowLisener implements View.OnClickListener {
	private String imageurl;
	private Context context;
	private ArrayList<String> imageArr;
	private int position;

	public BigImageShowLisener(Context context, String url) {
		this.context = context;
		this.imageurl = url;
		this.imageArr = new ArrayList<String>();
		this.imageArr.add(url);
	}
	
	public BigImageShowLisener(Context context,ArrayList<String> imageArr,int position){
		this.context=context;
		this.imageArr=imageArr;
		this.position=position;
	}
	@Override
	public void onClick(View v) {
		Log.i("result", "点击图片显示图片大图");
		
		// The URL-only constructor gives a one-image list. The catch keeps the size log from
		// throwing when a null list was passed in, and showPagerImage then shows nothing.
		try {
			Log.i("result", String.valueOf(imageArr.size()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DialogFactory.showPagerImage(context, imageArr, position);
	}
}
