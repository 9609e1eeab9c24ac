/*
 * Signs a URL for one hour by appending an auth_key made of expiry, rand, uid and an MD5
 * signature, and supplies the hex MD5 helper used for that signature.
 */
package com.calvenor.app.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * 类: AuthenticationUtils <br>
 * 描述: 鉴权工具<br>
 */
public class AuthenticationUtils {

	public static String authA(String path) {
		/**
		 * 过期时间 1 小时过期
		 */
		long expir = System.currentTimeMillis() / 1000 + 3600;
		String rand = "0";
		String uid = "0";

		/**
		 * 签名
		 * md5(path-expir-rand-uid-key)
		 */
		String authSign = md5(Uri.parse(path).getPath() + "-" + expir + "-" + rand + "-" + uid + "-" + "YOUR_AUTH_SECRET_KEY");

		/**
		 * 鉴权参数
		 * expir-rand-uid-md5(path-expir-rand-uid-key)
		 */
		String authKey = expir + "-" + rand + "-" + uid + "-" + authSign;
		path += "?auth_key=" + authKey;
		return path;

	}


	public static String md5(String plainText) {
		if (TextUtils.isEmpty(plainText)) {
			return "";
		}
		try {
			//获取MD5对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			//使用MD5对象对需要加密的内容进行加密
			byte[] digest = md.digest(plainText.getBytes());

			String md5 = "";
			int i;
			for (byte b : digest) {
				i = b;
				// Java bytes are signed, so negative values are shifted into 0..255 (-1 becomes
				// 255, "ff"). Values under 16 get a leading zero (10 becomes "0a"), which keeps
				// every byte at two digits and the result at 32 characters.
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					md5 += "0";
				}
				//将int类型的i转换成16进制的字符串
				md5 += Integer.toHexString(i);
			}
			return md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
