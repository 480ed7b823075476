/*
 * Keeps the Context given to its constructor in a package-visible field.
 */
package com.misatra.fingerrun;

import android.content.Context;

public class SFun {
    Context ctx;

    public SFun(Context context) {
        ctx = context;
    }
}
