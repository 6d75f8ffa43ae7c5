/*
 * Base activity for the recording screens: it registers a receiver for five app broadcast actions
 * in onCreate, unregisters it in onDestroy, and routes each action to a hook that a subclass
 * implements. On resume it asks SwissManager to connect when no device name is set and
 * auto-connect is allowed. It restarts recording after 200 ms when the recorder state is START and
 * the service's isRecording flag is set, unless the subclass skips that screen. The back key and
 * back press both end in exitActivity, which finishes the activity.
 */
package com.solvifen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.torbelio.record.R;
import com.solvifen.alaya.util.DeviceStateUtil;
import com.solvifen.alaya.util.DeviceUtil;
import com.solvifen.alaya.util.HandlerHelper;
import com.solvifen.alaya.util.Logger;
import com.solvifen.service.ServiceRecorderManager;
import com.solvifen.service.ServiceRecorderManager.RecordState;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.SwissManager;

public abstract class ABSActivity extends FragmentActivity {
	public ABSActivity activity;
	private String TAG = "ABSActivity";
	private ActionReceiver actionReceiver;
	public String deviceName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// The tag becomes the concrete subclass's class name, so log lines show which screen wrote
		// them.
		TAG = activity.getComponentName().getClassName();
		deviceName = SWRecordService.deviceName;

		actionReceiver = new ActionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.ActionKeys.ACTION_COMMAND_BULLET);
		intentFilter.addAction(AppConstants.ActionKeys.ACTION_MODIFY_DEVICE);
		intentFilter.addAction(AppConstants.ActionKeys.ACTION_PRESS_HOME);
		intentFilter.addAction(AppConstants.ActionKeys.ACTION_BATTERY_MODIFY);
		intentFilter.addAction(AppConstants.ActionKeys.ACTION_USABLE_SPACE);
		// On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, intentFilter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");

		// An empty device name is treated as no device connected.
		if ("".equals(SWRecordService.deviceName) && DeviceStateUtil.shouldAutoConnect()) {
			SwissManager.getInstance().connect();
		}

		if (ServiceRecorderManager.recordState == RecordState.START) {
			if (!SWRecordService.isRecording)
				return;

			// The flag is cleared before the skip check, so each setting of isRecording triggers
			// at most one restart; a later onResume returns early.
			SWRecordService.isRecording = false;
			if (shouldSkipResume(activity.getComponentName().getClassName())) {
				return;
			}

			// startRecord runs on HandlerHelper's handler 200 ms later, not inside onResume.
			HandlerHelper.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					startRecord();
				}
			}, 200);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This guard only matters if onCreate did not reach the line that creates the receiver.
		if (actionReceiver != null)
			unregisterReceiver(actionReceiver);
	}

	/**
	 * 手机上的几个按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true without calling super consumes the back key, so exitActivity handles it
		// here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivity();
	}

	public void exitActivity() {
		this.finish();
	}

	/**
	 * Empty by default; subclasses override it to react to ACTION_PRESS_HOME.
	 */
	public void onHomePressed() {}

	/**
	 * 蓝牙录音，调用startRecord
	 */
	public void onBluetoothRecord() {
		Logger.e(TAG, "onBlueRecord");
		startRecord();
	}

	/**
	 * 设备断开
	 */
	public abstract void onDeviceDisconnected(String deviceName);

	/**
	 * Receives this activity's class name; returning true suppresses the delayed startRecord in
	 * onResume.
	 */
	public abstract boolean shouldSkipResume(String className);

	public abstract void onUsableSpaceChanged(String usableSpace);

	public abstract void onBatteryChanged(String battery);

	public abstract void refreshState();

	public abstract void startRecord();

	public abstract void initData();

	private class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// deviceName is updated either way, but recording starts only while DeviceUtil reports
			// the activity in the foreground.
			if (AppConstants.ActionKeys.ACTION_COMMAND_BULLET.equals(action)) {
				deviceName = intent.getStringExtra(AppConstants.ExtraKeys.EXTRA_DEVICE_NAME);
				if (DeviceUtil.isForeground(activity)) {
					onBluetoothRecord();
				}
			} else if (AppConstants.ActionKeys.ACTION_MODIFY_DEVICE.equals(action)) {
				// getStringExtra returns null when the extra is absent, and that null is passed on
				// to onDeviceDisconnected.
				deviceName = intent.getStringExtra(AppConstants.ExtraKeys.EXTRA_DEVICE_NAME);
				Log.e("TAG", "receive swiss disconnect");
				onDeviceDisconnected(deviceName);
			} else if (AppConstants.ActionKeys.ACTION_PRESS_HOME.equals(action)) {
				onHomePressed();
			} else if (AppConstants.ActionKeys.ACTION_BATTERY_MODIFY.equals(action)) {
				// The battery and space hooks receive a fixed string resource, not a value from
				// the intent.
				onBatteryChanged(getString(R.string.str_tip_battary));
			} else if (AppConstants.ActionKeys.ACTION_USABLE_SPACE.equals(action)) {
				onUsableSpaceChanged(getString(R.string.str_tip_usable_space));
			}
		}
	}

}
