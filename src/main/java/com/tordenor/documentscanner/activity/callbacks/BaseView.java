/*
 * Declares the one method by which a view supplies its Android Context.
 */
package com.tordenor.documentscanner.activity.callbacks;

import android.content.Context;

public interface BaseView {
    Context getContext();
}
