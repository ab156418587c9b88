/*
 * A Handler that is also Serializable, so it can be put into a Bundle.
 */
package com.torsavik.bundroidapp.common;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.io.Serializable;

@SuppressLint("HandlerLeak")
public class BundHandler extends Handler implements Serializable {

}
