// Stand-in for the Umeng update SDK's com.umeng.update.UmengDialogButtonListener (see UmengUpdateAgent).
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
