package com.brivirex.fourturismo.data;

/**
 * One nautical offer: title and text in the device language and the image file name under
 * common/ofertaNautica in the assets.
 */
public class NauticalOffer {

	private String title;
	private String text;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
