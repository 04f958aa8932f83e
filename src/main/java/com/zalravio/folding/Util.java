/*
 * Holds flags for whether the device runs exactly one of three Android API levels, computed once
 * at class load.
 */
package com.zalravio.folding;

import android.os.Build;

public class Util {
	static final boolean IS_JELLY_BEAN = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN;
	static final boolean IS_ICS = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	static final boolean IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
}
