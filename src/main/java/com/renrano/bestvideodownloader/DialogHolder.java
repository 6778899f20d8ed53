/*
 * A static slot that lets one Dialog be shared across classes.
 */
package com.renrano.bestvideodownloader;

import android.app.Dialog;

public final class DialogHolder {
    public static Dialog dialog;
}
