/*
 * Holds only a callback type whose execute method takes a URL string.
 */
package com.torsavik.bundroidapp.ui;

public class AutoLoadListener {

	public interface AutoLoadCallBack {
		void execute(String url);
	}
}
