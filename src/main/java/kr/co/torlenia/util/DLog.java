/*
 * Logging calls shaped like android.util.Log's v, d, i, w and e, taking either a tag or a Context
 * plus the text. Every body is empty, so calls run but log nothing.
 */
package kr.co.torlenia.util;

import android.content.Context;

public class DLog {

	public static final void v(String tag, String text) {
	}
	public static final void d(String tag, String text) {
	}
	public static final void i(String tag, String text) {
	}
	public static final void w(String tag, String text) {
	}
	public static final void e(String tag, String text) {
	}
	
	public static final void v(Context context, String text) {
	}
	public static final void d(Context context, String text) {
	}
	public static final void i(Context context, String text) {
	}
	public static final void w(Context context, String text) {
	}
	public static final void e(Context context, String text) {
	}

}
