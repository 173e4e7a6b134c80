/* Stand-in for ZLoading (com.zyao89.view.zloading), which the registry lacks: the loading animation
 * kinds; the stand-in dialog draws a spinning ProgressBar for each. */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    STAR_LOADING
}
