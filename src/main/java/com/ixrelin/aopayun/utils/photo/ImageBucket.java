/*
 * Groups ImageItem entries under a bucket name, alongside a separate count field.
 */
package com.ixrelin.aopayun.utils.photo;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
