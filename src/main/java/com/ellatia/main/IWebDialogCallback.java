/*
 * Two no-argument hooks an implementer supplies: onOpen and onClose.
 */
package com.ellatia.main;

public interface IWebDialogCallback {
	public void onOpen();

	public void onClose();
}
