/*
 * Deletes files older than seven days from the Temp and Cache folders under the app storage path
 * and from the same two folders under external storage. The same timestamp is used for all four
 * folders in one run.
 */
package com.jallatix.android;

import android.os.Environment;

import java.io.File;

final class CacheCleanupTask extends TimedTask {

	protected CacheCleanupTask() {
	}

	@Override
	public final void run() {
		long currentTime = System.currentTimeMillis();

		// 清理临时文件和缓存文件
		String tempPath = AppEnvironment.storagePath + "/Temp/";
		deleteExpiredFiles(new File(tempPath), currentTime);
		String cachePath = AppEnvironment.storagePath + "/Cache/";
		deleteExpiredFiles(new File(cachePath), currentTime);

		// 清理外置sd卡中的临时文件和缓存文件
		String externalTempPath = Environment.getExternalStorageDirectory()
				+ "/JallaTix/Temp/";
		deleteExpiredFiles(new File(externalTempPath), currentTime);
		String externalCachePath = Environment.getExternalStorageDirectory()
				+ "/JallaTix/Cache/";
		deleteExpiredFiles(new File(externalCachePath), currentTime);
	}

	// 删除修改时间超过7天的文件
	private static void deleteExpiredFiles(File dir, long currentTime) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// null when the folder cannot be listed
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				// 604800000 ms is 7 × 24 × 3600 × 1000, so a file last changed 8 days ago is
				// deleted and one changed 6 days ago is kept. Only direct entries are checked, and
				// File.delete does not remove a folder that still has contents.
				if ((file.lastModified() + 604800000l) < currentTime) {
					file.delete();
				}
			}
		}
	}
}
