/*
 * Shared static helpers for debug logging, blank checks, input validation, soft keyboard control,
 * screen metrics, date comparison and age, MD5, app version and text sharing. They keep no state
 * and the patterns are compiled once. DATE feeds both dateValue and the age calculation, so
 * changing it changes both.
 */
package com.obvoro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类：日志、判空、校验、键盘、屏幕、日期、版本、分享
 */
public class Tools {

	/** 手机号：1开头的11位数字，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 邮箱 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 日期：年在前，月、日可有可无，如 1990年6月14日、2015年06月、2015-06-01 */
	private static final Pattern DATE = Pattern.compile("(\\d{4})(?:\\D+(\\d{1,2}))?(?:\\D+(\\d{1,2}))?");
	/** 数字串 */
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	/**
	 * 打印日志（仅调试时）
	 */
	public static void Log(String msg) {
		if (Const.DEBUG) {
			// String.valueOf keeps a null message from throwing; it logs as "null".
			android.util.Log.d(Const.APP_NAME, String.valueOf(msg));
		}
	}

	/**
	 * 打印日志，以界面类名为标签
	 */
	public static void Log(Context context, String msg) {
		if (Const.DEBUG) {
			String tag = context == null ? Const.APP_NAME : context.getClass().getSimpleName();
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * 判空：null、"null"（不分大小写）及只有空白的文本都算空，与 TextUtil.getText 一致
	 */
	public static boolean isNull(Object obj) {
		return TextUtil.getText(obj).trim().length() == 0;
	}

	/**
	 * 校验手机号
	 */
	public static boolean validatetel(String tel) {
		// Surrounding spaces are trimmed before matching. For example, " 13812345678 " passes,
		// while "12812345678" fails on the second digit.
		return tel != null && MOBILE.matcher(tel.trim()).matches();
	}

	/**
	 * 校验手机号（支付宝、财付通账号）
	 */
	public static boolean validatePhone(String phone) {
		return validatetel(phone);
	}

	/**
	 * 校验邮箱
	 */
	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 校验银行卡号：13到19位数字，且通过 Luhn 校验
	 */
	public static boolean validateBankCard(String card) {
		if (card == null) {
			return false;
		}
		// Only spaces are removed; dashes or other separators make the card fail the digit check.
		String number = card.replace(" ", "");
		if (!number.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		// Walks from the rightmost digit and doubles every second one. A doubled digit over 9
		// loses 9, so 7 becomes 14 and then 5. The card passes when the total is a multiple of 10.
		for (int i = number.length() - 1; i >= 0; i--) {
			int d = number.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	/**
	 * 比较起止时间：开始时间晚于结束时间时返回 true（此时选择无效），相同或更早返回 false。
	 * 日期形如 1990年6月14日 或 2015年06月01日；“至今”按今天算；无法识别的日期不比较，返回 false。
	 */
	public static boolean timeCompile(String start, String end) {
		int s = dateValue(start);
		int e = dateValue(end);
		// If either side is unreadable, or both dates are equal, the result is false and the
		// choice stands.
		if (s < 0 || e < 0) {
			return false;
		}
		return s > e;
	}

	/**
	 * 日期转成 yyyyMMdd 形式的整数，便于比较；缺月或日按 0 计；无法识别返回 -1
	 */
	private static int dateValue(String date) {
		String text = TextUtil.getText(date).trim();
		// "至今" becomes today's date in the same yyyyMMdd form, so a range ending now compares with
		// real dates.
		if (text.equals("至今")) {
			Calendar c = Calendar.getInstance();
			return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
					+ c.get(Calendar.DAY_OF_MONTH);
		}
		Matcher m = DATE.matcher(text);
		// find searches rather than matching the whole text, so surrounding words are allowed.
		// "1990年6月14日" gives 19900614, and "2015年06月" gives 20150600, which sorts before any day
		// of June 2015.
		if (!m.find()) {
			return -1;
		}
		int year = Integer.parseInt(m.group(1));
		int month = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		int day = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
		return year * 10000 + month * 100 + day;
	}

	/**
	 * 由生日算周岁，如 "25岁"；生日为空或无法识别时返回 ""
	 */
	public static String getAgeByBirthdaty(String birthday) {
		String text = TextUtil.getText(birthday).trim();
		Matcher m = DATE.matcher(text);
		if (!m.find()) {
			return "";
		}
		int year = Integer.parseInt(m.group(1));
		// A missing month or day counts as January or the 1st, unlike dateValue, which uses 0.
		int month = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
		int day = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH) + 1;
		// 今年生日还没到，少算一岁
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		// A birthday in the future gives 0 rather than a negative age.
		if (age < 0) {
			age = 0;
		}
		return age + "岁";
	}

	/**
	 * 字符串的 MD5（32位小写十六进制）
	 */
	public static String stringTomd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null input is hashed the same as empty text. Masking with 0xff turns each byte
			// into 0 to 255, printed as exactly two hex digits.
			byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log("md5失败：" + e.getMessage());
			return "";
		}
	}

	/**
	 * 本地版本号
	 */
	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// When the package info can't be read, the version code is 0 and the name is empty.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 本地版本名
	 */
	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : TextUtil.getText(info.versionName);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log("获取版本信息失败");
			return null;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view, the decor view's token is used so the keyboard can still be
		// closed.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 隐藏某输入框的软键盘
	 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 弹出软键盘（给当前获得焦点的输入框）
	 */
	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (imm != null && view != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * 魅族 SmartBar 的高度，其他机型为 0
	 */
	public static int getSmartBarHeight(Activity activity) {
		// Looked up by name in the system resources; devices without that dimension get 0.
		int id = activity.getResources().getIdentifier("mz_action_button_min_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕宽高（像素）：[0] 宽，[1] 高
	 */
	public static int[] ScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 把文本中的数字标成指定颜色，如 "共3条" 中的 3
	 */
	public static CharSequence getReplaceText(String text, int color) {
		String str = TextUtil.getText(text);
		SpannableString span = new SpannableString(str);
		Matcher m = NUMBER.matcher(str);
		// Every run of digits gets its own span; for example, "共12条，3页" colours 12 and 3.
		while (m.find()) {
			span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 用系统的分享选择框分享文字
	 */
	public static void showShare(Context context, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text repeats the title, with the content on the next line only when the content is
		// non-empty.
		intent.putExtra(Intent.EXTRA_TEXT, TextUtil.getText(content).length() > 0 ? title + "\n" + content : title);
		Intent chooser = Intent.createChooser(intent, "分享到");
		// Starting an activity from a context that isn't an Activity needs the new task flag.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
