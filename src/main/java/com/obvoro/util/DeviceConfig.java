/*
 * Returns a device identifier, preferring an id saved in the app's private FILE_DEVICE file and
 * otherwise the system ANDROID_ID. The one-argument getDeviceId runs the type-0 lookup on a
 * one-thread executor and waits for it, returning null if that lookup throws. The two-argument
 * form is synchronized, so concurrent lookups do not interleave file reads and writes; type 1
 * reads the telephony device id, and type 5 creates, trims and saves a random UUID.
 */
package com.obvoro.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DeviceConfig {
	public static String getDeviceId(final Context context) {
		String deviceId = null;

		try {
			ExecutorService executorService = Executors.newFixedThreadPool(1);
			Future<String> future = executorService
					.submit(new Callable<String>() {

						@Override
						public String call() throws Exception {
							String deviceId = getDeviceId(context, 0);
							return deviceId;
						}

					});
			// Blocks the caller until the worker returns; an exception from the lookup lands in
			// the empty catch, and null is returned.
			deviceId = future.get();
			executorService.shutdown();
		} catch (Exception exception) {
		}

		return deviceId;
	}

	public static synchronized String getDeviceId(Context context, int type) {
		final String FILENAME = Const.FILE_DEVICE;
		String deviceId = "";
		switch (type) {
		default:
			// Reads at most DEVICE_ID_MAX_LENGTH + 2 = 25 bytes, enough to tell whether a stored
			// id is longer than the limit.
			byte buffer[] = new byte[Const.DEVICE_ID_MAX_LENGTH + 2];
			try {
				FileInputStream fis = context.openFileInput(FILENAME);
				int len = fis.read(buffer, 0, buffer.length);
				fis.close();
				deviceId = new String(buffer, 0, len);
			} catch (FileNotFoundException ex) {
			} catch (IOException exception) {
				exception.printStackTrace();
			}

			// A missing file, or a stored id of 8 characters or fewer, falls back to ANDROID_ID;
			// that value is returned but not written to the file.
			if (!(deviceId.length() > 8)) {
				deviceId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				Tools.Log("SecureId=" + deviceId);
				deviceId = !("9774d56d682e549c").equals(deviceId) ? deviceId : deviceId;
				break;
			} else {
			// A stored id of 24 or 25 characters is cut to 23, has its dashes and underscores
			// removed and is written back; a stored id of 9 to 23 characters is returned as read.
			if (deviceId.length() > Const.DEVICE_ID_MAX_LENGTH) {
							deviceId = deviceId.substring(0, Const.DEVICE_ID_MAX_LENGTH);
							deviceId = deviceId.replace('-', '_').replaceAll("_", "");

							try {
								FileOutputStream fos = context.openFileOutput(
										FILENAME, Context.MODE_PRIVATE);
								fos.write(deviceId.getBytes());
								fos.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

				}
				break;
			}
		case 1:
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();

			break;
		case 5:
			// A 36-character UUID cut to 23 characters keeps 3 dashes; removing them leaves 20 hex
			// digits, which are saved and returned.
			deviceId = UUID.randomUUID().toString();
			if (deviceId.length() > Const.DEVICE_ID_MAX_LENGTH) {
				deviceId = deviceId.substring(0, Const.DEVICE_ID_MAX_LENGTH);
			}
			deviceId = deviceId.replace('-', '_').replaceAll("_", "");

			try {
				FileOutputStream fos = context.openFileOutput(FILENAME,
						Context.MODE_PRIVATE);

				fos.write(deviceId.getBytes());
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return deviceId;
	}
}
