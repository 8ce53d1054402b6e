/*
 * Static helpers that build backend endpoint URLs and convert dp values to pixels.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class LtvSettings {
	
	private static final String backendUrl = "https://backend.ltv.example/index.php/v2/ltv/";
	
	public static String getBackendUrl(String method) {
		String metodo;
		
		// The system property "ltv.backendUrl" points the app at another backend.
		metodo = System.getProperty("ltv.backendUrl", backendUrl) + method + "/format/json";
		
		System.out.println("URL de saída: " + metodo);
		return metodo;
	}
	
	public static int DpToPx(Context context, int dp) {
		Resources r = context.getResources();
		// Density scales the value and Math.round rounds half up: at density 1.5, 15dp becomes
		// 22.5 and then 23 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics()));
	}
}
