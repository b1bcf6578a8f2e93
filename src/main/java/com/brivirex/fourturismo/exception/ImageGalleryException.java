/*
 * Checked exception for image gallery failures; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.brivirex.fourturismo.exception;

public class ImageGalleryException extends Exception {

	public ImageGalleryException() {
		super();
	}

	public ImageGalleryException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ImageGalleryException(String throwable) {
		super(throwable);
	}

	public ImageGalleryException(Throwable throwable) {
		super(throwable);
	}

}
