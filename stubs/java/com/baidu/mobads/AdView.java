/*
 * Stand-in for the ad SDK's banner view (com.baidu.mobads.AdView), which cannot be had here.
 * It takes the place of the banner in the layouts that add it, and fetches and shows no ad.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
