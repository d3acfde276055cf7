/*
 * Decides what the app does at startup by comparing the installed version with the version data in
 * BootData. checkAction reads the package version name and packs major, minor and build into one
 * comparable integer. It returns a BootResult that keeps the server action and message unless the
 * installed version is below the Must minimum. Any exception along the way becomes action 100.
 */
package jp.co.fenrator.smartplate.base.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckBootData {
	public BootData data;
	public int status;

	public class Must {
		public String message;
		public int major;
		public int minor;
		public int build;
	}

	public class BootData {
		public String message;

		public int major;
		public int minor;
		public int build;

		public String url;
		public int action;

		public Must must;

		public BootResult checkAction(Context context) {
			BootResult result = new BootResult();
			PackageManager packageManager = context.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				String[] splitText = packageInfo.versionName.split("\\.");
				// Only a three-part x.y.z version name passes; anything else goes to the catch and
				// gives action 100.
				if (splitText.length != 3) {
					throw new Exception();
				}
				int major = Integer.parseInt(splitText[0]);
				int minor = Integer.parseInt(splitText[1]);
				int build = Integer.parseInt(splitText[2]);

				// Each part is padded to three digits and the parts are joined, so 1.2.3 becomes
				// 001002003, parsed as 1002003; the order holds only while every part stays within
				// 0 to 999.
				boolean sameVersion = Integer.parseInt(
						String.format("%1$03d", major)
						+ String.format("%1$03d", minor)
						+ String.format("%1$03d", build))
						==
					Integer.parseInt(
						String.format("%1$03d", this.major)
						+ String.format("%1$03d", this.minor)
						+ String.format("%1$03d", this.build));

				result.action = action;
				result.message = message;

				if (!sameVersion) {
					// The same packing compares the installed version with must. When it is lower,
					// the result becomes action 9 with the must message, and a null must is caught
					// as action 100.
					boolean cantUse =
							(Integer.parseInt(
								String.format("%1$03d", major)
								+ String.format("%1$03d", minor)
								+ String.format("%1$03d", build)))
							<
							(Integer.parseInt(
								String.format("%1$03d", must.major)
								+ String.format("%1$03d", must.minor)
								+ String.format("%1$03d", must.build)));
					if (cantUse) {
						result.action = 9;
						result.message = must.message;
					}
				}
			} catch (Exception e) {
				result.action = 100;
				result.message = "Unknown Error";
			}

			return result;
		}

		public class BootResult {
			/** 0:無視して続行する 1:警告メッセージを表示し、無視して続行する 2:アップデートを促すメッセージを表示し、無視して続行する
			9:擬似的なエラー、起動できません 100:不明なエラー*/
			int action;
			public String message;
		}
	}
}
