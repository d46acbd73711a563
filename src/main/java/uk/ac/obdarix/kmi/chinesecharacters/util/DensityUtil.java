/*
 * Converts between density-independent pixels and screen pixels, caching the display density from
 * the first Context given and reusing it on every later call.
 */
package uk.ac.obdarix.kmi.chinesecharacters.util;

import android.content.Context;

public class DensityUtil {
	
	private static float DENSITY_SCALE = -1;
	
	public static int dipsToPx(float dipValue, Context context) {
		if(DENSITY_SCALE == -1) {
			DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		}
	    // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10 dips
	    // at density 1.5 gives 15.
	    return (int) (dipValue*DENSITY_SCALE + 0.5f);
	}
	
	public static int dipsToPx(int dipValue, Context context) {
		if(DENSITY_SCALE == -1) {
			DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		}
	    return (int) (dipValue*DENSITY_SCALE + 0.5f);
	}
	
	public static int pxToDips(int pxValue, Context context) {
		if(DENSITY_SCALE == -1) {
			DENSITY_SCALE = context.getResources().getDisplayMetrics().density;
		}
	    return (int) (pxValue/DENSITY_SCALE + 0.5f);
	}
	
}
