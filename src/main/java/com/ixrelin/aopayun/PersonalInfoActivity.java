/*
 * Shows the signed-in user's profile and lets it be edited. Fields are first filled from the
 * cached User, then partly overwritten by the server's getMyInfo reply. Tapping the avatar leads
 * through camera or album, then ImageCropActivity, compression and upload, and finally
 * setHeadImage, which stores the uploaded key and hash and shows the local cropped file. imageName
 * is shared across these steps and is saved in instance state. Gender, birthday and height come
 * from dialogs that write back into their text views, and the commit handler reads those views.
 */
package com.ixrelin.aopayun;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelin.aopayun.libs.BaseActivity;
import com.ixrelin.aopayun.libs.Constants;
import com.ixrelin.aopayun.libs.MCallBack;
import com.ixrelin.aopayun.libs.MJSONCallBack;
import com.ixrelin.aopayun.libs.MLog;
import com.ixrelin.aopayun.manager.VolleyManager;
import com.ixrelin.aopayun.model.ImageItem;
import com.ixrelin.aopayun.model.User;
import com.ixrelin.aopayun.utils.ConstantUtils;
import com.ixrelin.aopayun.utils.DateDialogUtils;
import com.ixrelin.aopayun.utils.FileUtils;
import com.ixrelin.aopayun.utils.ImageCompressUtil;
import com.ixrelin.aopayun.widget.DialogFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Each startActivityForResult call uses its own code so onActivityResult can tell whether an
	 * album pick, a camera shot or a crop came back.
	 */
	private static final int REQUEST_CODE_ALBUM=200;
	private static final int REQUEST_CODE_CAMERA=201;
	private static final int REQUEST_CODE_CROP=202;

	private User mUser;
	private Button commitBtn;
	private ImageView headImage;	
	private TextView mTitle;
	private EditText nameEdit;
	private EditText signEdit;
	private TextView genderTextView;
	private TextView birthDayTextView;
	private TextView heightTextView;
	/**
	 * Holds the camera output path, and after cropping the cropped image path, which setHeadImage
	 * later displays.
	 */
	private String imageName;
	/**
	 * Set after a successful upload to the response's key and hash joined by "?"; the commit
	 * handler logs it.
	 */
	private String imageurl = "";
	
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my_info);
		mUser=mUserManager.getUser();
		// Restored so the camera result can still rebuild the photo's path if the activity was
		// recreated while the camera app was open.
		if(savedInstanceState != null){
			imageName = savedInstanceState.getString("imageName","");
		}
		initTitle();
		initView();
		initData();
	}
	
	private void initTitle() {
		findViewById(R.id.base_title_icon_right).setVisibility(View.GONE);
		mTitle=(TextView)findViewById(R.id.base_title_text);
		mTitle.setText("个人资料");
	}
	
	private void initView() {
		headImage=(ImageView)findViewById(R.id.head_image);
		nameEdit=(EditText)findViewById(R.id.nick_name);
		signEdit=(EditText)findViewById(R.id.sign_edit);
		genderTextView=(TextView)findViewById(R.id.gender);
		birthDayTextView=(TextView)findViewById(R.id.birthday);
		heightTextView=(TextView)findViewById(R.id.height);
		commitBtn=(Button)findViewById(R.id.commit);
		headImage.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		genderTextView.setOnClickListener(this);
		birthDayTextView.setOnClickListener(this);
		heightTextView.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("imageName", imageName);
		super.onSaveInstanceState(outState);
	}
	
	private void initData(){
		nameEdit.setText(mUser.username);
		signEdit.setText(mUser.signature);
		genderTextView.setText(mUser.getGenderString());
		birthDayTextView.setText(mUser.birth_date);
		heightTextView.setText(new StringBuilder(String.valueOf(mUser.height)).append("cm").toString());
		
		// Only the birthday, height and avatar from the reply are shown; name, signature and
		// gender keep the cached User values.
		mUserManager.getMyInfo(mUser.getUserId(), new MCallBack() {
			
			@Override
			public void success(Object res) {
				try {
					JSONObject obj=(JSONObject)res;
					JSONObject baseUser=obj.getJSONObject("baseUserDto");
					String nickname=baseUser.optString("username", "");
					String usersex=baseUser.optString("usersex", "2");
					String imageurl=baseUser.optString("imageurl","");
					String usertype=baseUser.optString("usertype", "0");
					String usersign=baseUser.optString("usersign","");
					String userHeight=baseUser.optString("height", "");
					String birthday=baseUser.optString("birthday","");
					
					birthDayTextView.setText(birthday);
					heightTextView.setText(new StringBuilder(String.valueOf(userHeight)).append("cm").toString());
					
					if(!TextUtils.isEmpty(imageurl)){
						VolleyManager.getInstance(getApplicationContext()).setImageView(imageurl, headImage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void faild(String errorMessage) {
				showToastMessage("获取个人信息失败："+errorMessage);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.commit:
				loginNext();
				break;
			case R.id.head_image:
				chooseImage();
				break;
			case R.id.gender:
				chooseGender();
				break;
			case R.id.birthday:
				String date = birthDayTextView.getText().toString();
				// When the placeholder label or an empty text is shown, the picker starts at
				// 1990-1-1.
				if(date.equals("生日")|| TextUtils.isEmpty(date)){
					selectDate("1990-1-1");
				}else{
					selectDate(date.trim());
				}
				break;
			case R.id.height:
				// "155cm" without its unit; a height the server left empty shows only "cm"
				String height = heightTextView.getText().toString().replace("cm", "");
				// The placeholder label or an empty number (a server height of "" leaves just
				// "cm") starts the picker at 155.
				if(height.equals("身高")|| TextUtils.isEmpty(height)){
					
					selectHeight(155);
				}else{
					selectHeight(Integer.parseInt(height));
				}
				
				
				break;
		}
	}
	
	private void loginNext(){
		String nickname=nameEdit.getText().toString().trim();
		String birthday=birthDayTextView.getText().toString().trim();
		String sex=genderTextView.getText().toString().trim();
		String height=heightTextView.getText().toString().trim();
		String sign = signEdit.getText().toString().trim();
		// Only the male label maps to 1; the placeholder and every other label, the female one
		// included, keep 2.
		int usersex = 2;
		if(sex.equals("性别")){
		}else if(sex.equals("男")){
			usersex=1;
		}
		if("身高".equals(height)){
			
		}else{
			height.substring(0, 3);
		}
		// An unset birthday is sent as an empty string rather than the placeholder text.
		if("生日".equals(birthday)){
			birthday="";
		}
		showAuthProgressDialog("正在加载");
		MLog.v("image url = " +imageurl);
	}
	
	private void chooseGender() {
		DialogFactory.showGenderView(this, new DialogFactory.OnWhichListener() {
			
			@Override
			public void onConfirmClick(int which) {
				// 1 selects the male label and any other positive value the female label; 0 or
				// below leaves the text unchanged.
				if(which>0){
					genderTextView.setText(which==1?"男":"女");
				}
			}
		});
	}

	private void chooseImage() {
		DialogFactory.showChooseImageView(this, new DialogFactory.OnWhichListener() {
			
			@Override
			public void onConfirmClick(int which) {
				// Values other than 1 and 2 do nothing.
				switch(which){
				case 1://拍照
					takePhoto();
					break;
				case 2://从手机相册选取
					Intent intent=new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, REQUEST_CODE_ALBUM);
					break;
				}
			}
		});
	}
	/**
	 * 拍照获取图片
	 * 
	 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		File file = new File(Constants.Path.PATH_IMAGES_TEMP);
		// The output directory must exist before the camera is told to write into it.
		if (file.exists() == false)
			file.mkdirs();
		// A timestamped name gives each capture a fresh file; the camera writes there through
		// EXTRA_OUTPUT, so onActivityResult rebuilds the uri from imageName instead of reading the
		// returned intent.
		imageName = Constants.Path.PATH_IMAGES_TEMP
				+ File.separator + "headimage" + System.currentTimeMillis()
				+ ".jpg";
		Uri uri = Uri.fromFile(new File(imageName));
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}
	
	private void selectHeight(int height){
		PopupWindow mWindow=new DateDialogUtils().createHeightSelectDialog(this, height, new DateDialogUtils.OnDateSubmitClickListener() {
			@Override
			public void onDateSubmitClick(String date) {
				heightTextView.setText(date);
			}
		});
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
		mWindow.showAtLocation(getChildRootView(), Gravity.BOTTOM, 0, 0);
	}
	
	private void selectDate(String birthday){
		PopupWindow mWindow=new DateDialogUtils().createDateSelectDialog(this, birthday,1,new DateDialogUtils.OnDateSubmitClickListener() {
			@Override
			public void onDateSubmitClick(String date) {
				birthDayTextView.setText(date);
			}
		});
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		} else {
			mWindow.showAtLocation(getChildRootView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 启动到图片剪切
	 * 
	 * @param uri
	 * @param data
	 */
	private void startCropActivity(Uri uri,Bitmap data) {
		Intent intent = new Intent(this, ImageCropActivity.class);
		// The crop screen reads a file: a camera photo's file uri is its path, an album pick's
		// content uri is looked up in the media store.
		String path = uri.getPath();
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// An empty cursor or a null one keeps the uri's own path.
			if (cursor.moveToFirst()) path = cursor.getString(0);
			cursor.close();
		}
		intent.putExtra("path", path);
		startActivityForResult(intent,REQUEST_CODE_CROP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.v(TAG, "req Code:" + requestCode + "   result:" + resultCode);
		// Cancelled or failed results fall through, so nothing is cropped or uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ALBUM:
				Uri uri = data.getData();
				startCropActivity(uri,null);
				break;
			case REQUEST_CODE_CAMERA:
				// The photo is found through imageName, not through the returned intent.
				startCropActivity(Uri.fromFile(new File(imageName)),bitmap);
				break;
			case REQUEST_CODE_CROP:
				// Shown before the upload starts; the upload callbacks hide it.
				showAuthProgressDialog();
				
				String imgPath = data.getStringExtra("image");		
				// imageName now points at the cropped file, so setHeadImage shows the cropped
				// picture.
				imageName=imgPath;
				MLog.v(TAG, "cut img:" + imgPath);
				File img = new File(imgPath);
				upLoadImage(img);
				break;
			}
		}
	}
	
	private void upLoadImage(File file){
		if(file.exists()){
			MLog.v(TAG, "path:"+file.getAbsolutePath());
			ImageItem item=new ImageItem();
			item.setImageId(FileUtils.getName(file));
			item.setImagePath(file.getAbsolutePath());
			// The compressed copy's path is derived from the image id, which is the cropped file's
			// name.
			String savePath=FileUtils.getCopPicPath(item.imageId);
			File compressedFile=new File(savePath);
			compressedFile=ImageCompressUtil.compressImage(item.getImagePath(), savePath);
			// If compression returns null or no file exists, the uncompressed crop is uploaded
			// instead.
			if(compressedFile!=null&&compressedFile.exists()){
				MLog.v(TAG, "压缩后图片大小："+compressedFile.length()/ConstantUtils.KILO+" kb");
				String uploadThumbnailPath=compressedFile.getAbsolutePath();
				item.setUploadThumbnailPath(uploadThumbnailPath);
			}else{
				item.setUploadThumbnailPath(item.getImagePath());
			}
			MLog.v("[qiniu upload] photopath ==== "+imageName);
			final long time = System.currentTimeMillis();
			MLog.v("[qiniu start time] = "+time);
			mUserManager.upLoadImage(new File(item.getUploadThumbnailPath()), 
					new MJSONCallBack() {
				
				@Override
				public void success(JSONObject res) {
					if(res != null){
						MLog.v("[qiniu start time] = "+((System.currentTimeMillis() - time)));
						// setHeadImage runs before the dialog is hidden, so the new avatar is in
						// place when the dialog closes.
						setHeadImage(res);
						hideAuthProgressDialog();
					}
				}
				
				@Override
				public void faild(String errorMessage) {
					hideAuthProgressDialog();
					showToastMessage(errorMessage);
				}
			});
		}else{
			MLog.v(TAG, file.getPath()+" ___img file is not exists");
		}
	}


	private void setHeadImage(JSONObject res){
		// For key "a.jpg" and hash "h1" this gives "a.jpg?h1"; a missing part becomes empty, so
		// with neither present the value is just "?".
		imageurl = res.optString("key","")+"?"+res.optString("hash", "");
		long time = System.currentTimeMillis();
		MLog.v("start time = "+time);
		File file = new File(imageName);
		// Shows the local cropped file rather than downloading the uploaded copy.
		headImage.setImageURI(Uri.fromFile(file));
		MLog.v("user time = "+(System.currentTimeMillis() - time));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
