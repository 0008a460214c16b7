package com.ixvivel.babynurse.config;

import android.os.Environment;

/**
 * APP关联的一些路径配置
 * 
 */
public class AppConfig {

	/** QQ appid */
	public static String qqAppId = "YOUR_QQ_APP_ID";

	/** 应用数据根目录 */
	public static final String rootDir = Environment.getExternalStorageDirectory().toString() + "/jky/babynurse/";

	/** 收藏的图片目录 */
	public static final String favImgDir = rootDir + "fav_imgs/";


}
