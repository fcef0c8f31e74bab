/*
 * Shared server constants: the base address, the request endpoint and image prefix built from it,
 * a key, and the string codes that results are compared against.
 */
package com.obvoro.http;

/**
 * 服务器相关
 * 
 */
public class API {
	/** 基础地址
	 * 
	 */
	public static final String BASE_URL ="http://www.recruit.example/cms/";
	public static final String SERVER = BASE_URL+"v2.zp";
	public static final String IMG_HEAD = "http://www.recruit.example/cms/upfile";
	/**加密秘钥*/
	public static final String SERVER_KEY = "SERVER_KEY_PLACEHOLDER";
	/** 成功 code*/
	public static final String CODE_SUCESS = "200";
	/** 失败 code*/
	public static final String CODE_FAIL = "404";
}
