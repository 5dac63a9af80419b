/*
 * Adjusts an activity window's system bars through decor-view visibility flags and window flags.
 * The fitSystemBar variants let content draw under a transparent status bar. The second variant
 * then sets or clears the light-status-bar bit, while lightStatusBar toggles only that bit on
 * whatever flags are already set. hide switches the window to full-screen.
 */
package com.vellenia.flylink.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p>
 * 状态栏相关工具类
 * <p>
 */
public class StatusBarUtils {

	/**
	 * 设置状态栏为透明，内容延伸到状态栏下方，状态栏使用深色图标
	 */
	public static void fitSystemBar(Activity act) {
		Window window = act.getWindow();

		// LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content out under the status bar while keeping
		// insets fixed when the bars show or hide; LIGHT_STATUS_BAR asks for dark icons.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// 由窗口绘制系统栏背景，再把状态栏颜色设为透明
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// A translucent-status flag would override the colour set next, so it is cleared first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(Color.TRANSPARENT);

	}

	/**
	 * 设置状态栏为全透明，lightFont 决定是否设置 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
	 */
	public static void fitSystemBar(Activity act, boolean lightFont) {
		Window window = act.getWindow();
		View decorView = window.getDecorView();

		window.getDecorView().setSystemUiVisibility(
						  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(Color.TRANSPARENT);
		// Reads back the flags just written, so the light bit starts set and is removed only when
		// lightFont is false.
		int option = decorView.getSystemUiVisibility();

		// true keeps SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which means dark icons for a light bar
		// background.
		if (lightFont) {
			option |=  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			option &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}

		decorView.setSystemUiVisibility(option);
	}

	public static void lightStatusBar(Activity act, boolean shouldLight) {
		View decorView = act.getWindow().getDecorView();

		// Starts from the current flags so that layout bits set by fitSystemBar survive; only the
		// light-bar bit changes.
		int option = decorView.getSystemUiVisibility();

		if (shouldLight) {
			option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			option &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}

		decorView.setSystemUiVisibility(option);
	}

	public static void hide(Activity act) {
		// Mask and value are the same flag, so only FLAG_FULLSCREEN is turned on and other window
		// flags stay untouched.
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
