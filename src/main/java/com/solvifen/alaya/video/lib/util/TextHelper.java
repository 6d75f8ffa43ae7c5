/*
 * Static text helpers: copying to the system clipboard, rewriting a host fragment in URLs, regex
 * checks for email, mobile and local phone formats, and splitting text into lines that fit a pixel
 * width measured with a Paint. Each method is independent, and none keeps state.
 */
package com.solvifen.alaya.video.lib.util;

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
     * 将text拷贝到系统剪贴板
     */
    public static void copyToClipboard(final Context context, final String text) {
        if (context == null) {
            return;
        }
        // Above API level 11 the content ClipboardManager takes an unlabeled plain-text ClipData;
        // older levels use the text ClipboardManager's setText.
        if (android.os.Build.VERSION.SDK_INT > 11) {
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        } else {
            // Gets a handle to the clipboard service.
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            clipboard.setText(text);
        }
    }


    /**
     * 将url中的 ".bj." 替换为 ".cdn."，url为空时返回空串
     */
    public static String rewriteCdnUrl(String url) {
        if (url == null || url.equals("")) {
            return "";
        }
        return url.replace(".bj.", ".cdn.");
    }

    /**
     * 判断email格式是否正确
     *
     * @return boolean 是否是邮箱
     */
    public static boolean isValidEmail(String email) {
        boolean valid = false;
        try {
            String regex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(email);
            // Any exception, such as a null email reaching the matcher, leaves valid false instead
            // of propagating.
            valid = matcher.matches();
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * 是否是合法的手机或者是本地固定号码
     */
    public static boolean isValidPhone(String number) throws PatternSyntaxException {
        // Unlike isValidEmail, exceptions are not caught here.
        return isMobileNumber(number) || isLocalNumber(number);
    }

    /**
     * 是否是合法的手机号码
     */
    public static boolean isMobileNumber(String number)
            throws PatternSyntaxException {
        // Eleven digits in all: a three-digit prefix from the listed ranges followed by exactly
        // eight more.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[0-35-9])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 是否是合法的固定电话
     */
    public static boolean isLocalNumber(String number)
            throws PatternSyntaxException {
        // Exactly eight digits whose first is 5, 6, 8 or 9.
        Pattern p = Pattern
                .compile("^(5|6|8|9)\\d{7}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 按最大宽度将文本拆分成多行
     */
    public static String[] wrapText(final String text, final Paint paint,
                                    final float maxWidth) {
        final int length = text.length();
        int start = 0;
        final float width = paint.measureText(text);
        // Text that fits in one measurement is returned whole, with no per-character measuring.
        if (width <= maxWidth) {
            return new String[]{text};
        }
        int end = 1;
        int line = 0;
        // Every cut line holds at least one character, so length + 1 slots always suffice.
        String[] ret = new String[length + 1];
        // end grows one character per pass and is not reset after a cut, so each pass measures
        // start..end once. Example with room for two characters in "abcd": "abc" overflows, "ab"
        // is cut and start becomes 2; "cd" fits, end reaches 4, and the result is {"ab", "cd"}.
        while (start < length) {
            if (paint.measureText(text, start, end) > maxWidth) {
                // The character that overflowed starts the next line, unless it is alone here.
                int cut = end - 1 > start ? end - 1 : end;
                ret[line++] = (String) text.subSequence(start, cut);
                start = cut;
            }
            if (end == length) {
                ret[line] = (String) text.subSequence(start, end);
                // Trims the unused slots so the array length equals the line count.
                ret = Arrays.copyOf(ret, line + 1);
                break;
            } else {
                end += 1;
            }
        }
        return ret;
    }

}
