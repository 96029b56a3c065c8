/* Stand-in for Frontia's deep-link module: launch opens the link it is given. */
package com.baidu.frontia.module.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FrontiaDeepLinkImpl {
	private final Context context;

	public FrontiaDeepLinkImpl(Context context) {
		this.context = context;
	}

	public void init(String timeout) {
	}

	public void launch(String link) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
