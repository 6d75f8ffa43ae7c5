package com.torbelio.library.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextHelper {
	/**
	 * 复制字符串到剪贴板
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text) {
		if(context != null){
			// API 11 itself takes the android.text branch. A null context does nothing.
			if (Build.VERSION.SDK_INT > 11) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(null, text);
				clipboard.setPrimaryClip(clip);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			}
		}
	}
	/**
	 * url替换cdnhost 
	 */
	public static String replaceCdnHost(String url) {
		// Every ".bj." is replaced, so "a.bj.b" becomes "a.cdn.b". Null or empty input returns "".
		if (url != null && !url.equals(""))
			url = url.replace(".bj.", ".cdn.");
		else
			return "";
		return url;
	}

	/**
	 * 验证email有效性
	 */
	public static boolean isValidEmail(String email) {
		boolean flag = false;
		try {
			// A null email throws inside the try, and the method returns false. The final label
			// must be at least two letters.
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception ex) {
			return flag;
		}
		return flag;
	}

	/**
	 * 验证电话（固话/移动电话）的有效性
	 * @param tel 电话号码。
	 * @return 电话号码是否有效
	 * @throws PatternSyntaxException 不可能被抛出的异常
	 * */
	public static boolean isValidPhone(String tel) throws PatternSyntaxException {
		return (isValidMobile(tel) || isValidLocalNumber(tel));
	}

	/**
	 * 验证移动电话的有效性
	 * @param mobile 移动电话号码
	 * @return 电话号码是否有效
	 * @throws PatternSyntaxException 不可能被抛出的异常
	 * */
	public static boolean isValidMobile(String mobile)
			throws PatternSyntaxException {
		// Only 11 digits with no spaces or country code are accepted: a three-digit prefix plus 8
		// digits. Null throws NullPointerException.
		String regExp = "^((13[0-9])|(15[0-35-9])|(18[0235-9])|(17[0-8])|(147))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	/**
	 * 验证固定电话的有效性
	 * @param tel 固定电话号码
	 * @return 电话号码是否有效
	 * @throws PatternSyntaxException 不可能被抛出的异常
	 * */
	public static boolean isValidLocalNumber(String tel)throws PatternSyntaxException {
		// Exactly 8 digits starting with 5, 6, 8 or 9, with no area code.
		String regExp = "^(5|6|8|9)\\d{7}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(tel);
		return m.matches();
	}

	/**
	 * 将字符串按指定的paint对象，按宽度切分为字符串数组
	 * @param text 被切分的字符
	 * @param paint 用于测量尺寸
	 * @param width 要切断的宽度
	 * @return 以width为宽度包装后的文本分段.
	 */
	public static String[] splitTextToWidth(String text, Paint paint, float width) {
		// width must be positive. Empty text returns {""}. A chunk ends at the character that
		// pushes it past width, so each chunk is slightly wider than width.
		int len = text.length();
		String[] chunks;
		if (paint.measureText(text) > width) {
			// The slot count is the total width over width, rounded up, so 250 over 100 gives 3;
			// chunks wider than width can fill fewer, and only the filled ones are returned.
			chunks = new String[(int) Math.ceil(paint.measureText(text) / width)];
			int chunkIndex = 0, start = 0, end = 1;
			while (start < len) {
				if (paint.measureText(text, start, end) > width) {
					chunks[chunkIndex] = (String) text.subSequence(start, end);
					start = end;
					chunkIndex += 1;
				}
				if (end == len) {
					chunks[chunkIndex] = (String) text.subSequence(start, end);
					break;
				}
				end += 1;
			}
			return Arrays.copyOf(chunks, chunkIndex + 1);
		} else {
			return new String[] { text };
		}
	}
}
