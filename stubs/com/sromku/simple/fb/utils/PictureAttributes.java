// Stand-in for SimpleFacebook's PictureAttributes (of a Facebook sign-in service), not rebuilt here.
// The stand-in's profiles give the account's picture URL as it is.
package com.sromku.simple.fb.utils;

public class PictureAttributes {

	public enum PictureType {
		SQUARE
	}

	private int height;
	private int width;
	private PictureType type;

	PictureAttributes() {
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setType(PictureType type) {
		this.type = type;
	}
}
