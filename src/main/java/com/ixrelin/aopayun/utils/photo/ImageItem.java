/*
 * One picture passed between album picking, compression and upload, carried in public fields with
 * matching accessors. It is Serializable, but the bitmap is transient, so after deserialization
 * getBitmap returns null and the image must be loaded again from one of the paths.
 */
package com.ixrelin.aopayun.utils.photo;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 一张图片：相册选择、压缩和上传共用（model.ImageItem 是同一个类）
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	// 压缩后用于上传的图片路径，压缩失败时就是原图路径
	public String uploadThumbnailPath;
	/**
	 * New items start unselected.
	 */
	public boolean isSelected = false;
	// 不参与序列化
	private transient Bitmap bitmap;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getUploadThumbnailPath() {
		return uploadThumbnailPath;
	}

	public void setUploadThumbnailPath(String uploadThumbnailPath) {
		this.uploadThumbnailPath = uploadThumbnailPath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
