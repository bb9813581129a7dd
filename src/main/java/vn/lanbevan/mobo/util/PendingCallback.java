/*
 * Groups two string values with the listener that later receives a result.
 */
package vn.lanbevan.mobo.util;

import vn.lanbevan.sdk.lib.ResultListener;

class PendingCallback {
	String firstValue;
	String secondValue;
	ResultListener<String> listener;
}
