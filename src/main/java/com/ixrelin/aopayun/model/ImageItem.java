package com.ixrelin.aopayun.model;

/**
 * 上传头像用的图片，与相册里的 utils.photo.ImageItem 是同一个东西
 */
public class ImageItem extends com.ixrelin.aopayun.utils.photo.ImageItem {
}
