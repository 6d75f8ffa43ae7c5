/*
 * Static helpers that change an Activity's window. Some set system UI visibility flags for the
 * fullscreen, immersive, layout-extending and leanback styles. setTranslucentStatusBar adds the
 * translucent-bar window flags on API 19+, and setOrientation maps an integer to a requested
 * orientation. The brightness pair reads the system backlight setting and copies it onto the
 * window as a 0–1 fraction.
 */
package com.torbelio.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕辅助类.
 * */
public class ScreenUtils {
	/**
	 * 进入全屏，隐藏状态栏和导航栏
	 */
	@SuppressWarnings("deprecation")
	public static void enterFullscreen(Activity activity){
		// Hides the status and navigation bars without the layout flags, so content is not laid
		// out under them.
		activity.getWindow().getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	/**
	 * 进入全沉浸模式。
	 * 在沉浸模式下，导航栏和状态栏都会被隐藏，布局延伸到系统栏之下
	 */
	@SuppressWarnings("deprecation")
	public static void enterImmersiveMode(Activity activity){
		// Adds the LAYOUT_* flags so the content keeps its size while the bars hide and show.
		activity.getWindow().getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
	}
	
	/**
	 * 让布局延伸到状态栏和导航栏之下，不隐藏系统栏
	 */
	public static void enterLayoutFullscreen(Activity activity){
		// Only layout flags are set here, so the bars stay visible while content is drawn beneath
		// them.
		activity.getWindow().getDecorView().setSystemUiVisibility
					(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	
	/**
	 * 隐藏状态栏和导航栏，布局延伸到系统栏之下。
	 * API>=19时使用粘性沉浸模式，否则使用低调模式
	 */
	@SuppressWarnings("deprecation")
	public static void enterLeanbackMode(Activity activity){
		int uiOptions ;
		// IMMERSIVE_STICKY exists only from API 19. Older versions instead get LOW_PROFILE, which
		// dims the bars without the sticky swipe behaviour.
		if (Build.VERSION.SDK_INT >= 19){
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; 
		}else{
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}		
		// Replaces any visibility flags set earlier rather than adding to them.
		activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	
	/**
	 * 透明状态栏和导航栏（仅API>=19），对应window的属性：FLAG_TRANSLUCENT_STATUS、FLAG_TRANSLUCENT_NAVIGATION
	 * */
	public static void setTranslucentStatusBar(Activity activity){
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags
					(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags
					(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	
	/**
	 * 设置屏幕方向。ori为1或3时横屏，为0或2时竖屏，其它值不指定方向
	 */
	public static void setOrientation(int ori, Activity activity) {
		// Example: ori 3 gives landscape, 2 gives portrait, and 5 or -1 fall to unspecified, which
		// leaves the orientation to the system.
		switch (ori) {
		case 1:
		case 3:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 0:
		case 2:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
	}
	
	/**
	 * 读取系统中用户设置的背光亮度
	 * @return 亮度值。取值：0-255，读不到时为 -1
	 * */
	public static int getScreenBrightness(Context context){
		// Returns -1 when the setting does not exist.
		int nowBrightnessValue = -1;
		try {
			// Throws SettingNotFoundException when the key is absent, in which case -1 is
			// returned.
			nowBrightnessValue = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		    e.printStackTrace();
		}
		return nowBrightnessValue;
	}
	/**
	 * 应用亮度
	 */
	public static void applyScreenBrightness(Activity activity){
		int nowBrightnessValue = getScreenBrightness(activity);
		Window window = activity.getWindow();
		android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
		float brightness;
		// -1.0F tells the window to use the preferred brightness instead of an override.
		if (nowBrightnessValue == -1){
			brightness = -1.0F;
		}
		else{
			int level = nowBrightnessValue;
			// Raises 0 to 1 so the window value is at least 1/255 ≈ 0.004 rather than 0.
			if (level<= 0)
				level = 1;
			// Example: a setting of 128 gives 128 / 255 ≈ 0.502.
			brightness = level / 255.0F;
		}
		layoutParams.screenBrightness = brightness;
		window.setAttributes(layoutParams);
	}
}
