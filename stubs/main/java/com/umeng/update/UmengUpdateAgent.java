// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: a plain AlertDialog with
// the update's text. "Update" (status 5) hands the package's path to the system to download,
// "Ignore" (status 6) keeps the release's md5 for UpdateConfig.getIgnoreMd5. A forced update can't
// be dismissed without a choice.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UmengUpdateAgent {
	private static final int UPDATE = 5, IGNORE = 6;

	private static UmengDialogButtonListener sDialogListener;

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog + (response.targetSize.isEmpty() ? "" : "\n\n大小：" + response.targetSize))
				.setCancelable(!UpdateConfig.sUpdateForce)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
						report(UPDATE);
					}
				})
				.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateConfig.setIgnoreMd5(context, response.newMd5);
						report(IGNORE);
					}
				})
				.show();
	}

	private static void report(int status) {
		if (sDialogListener != null)
			sDialogListener.onClick(status);
	}
}
