/*
 * Keeps one TextToSpeech engine per application for navigation prompts. getInstance hands out a
 * singleton tied to the application context. init creates the engine, whose onInit callback then
 * sets the Chinese locale, and destroy shuts it down so a later init can build a new one.
 */
package com.obvoro;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;

import java.util.Locale;

/**
 * 导航语音：用系统的 TextToSpeech 播报，作为导航的监听者。
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

	private static TTSController instance;
	private final Context context;
	private TextToSpeech tts;

	private TTSController(Context context) {
		// Holding the application context keeps the singleton from pinning an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized TTSController getInstance(Context context) {
		// 应用换了（如每个测试一个新的应用）时重建
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new TTSController(context);
		}
		return instance;
	}

	/** 建立语音引擎 */
	public void init() {
		if (tts == null) {
			tts = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		// The null check covers a destroy that runs before the engine reports ready.
		if (status == TextToSpeech.SUCCESS && tts != null) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	/** 停止正在播报的语音 */
	public void stopSpeaking() {
		if (tts != null) {
			tts.stop();
		}
	}

	/** 释放语音引擎 */
	public void destroy() {
		if (tts != null) {
			tts.shutdown();
			// Clearing the field lets a later init build a fresh engine.
			tts = null;
		}
	}
}
