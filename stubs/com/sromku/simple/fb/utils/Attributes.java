// Stand-in for SimpleFacebook's Attributes (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.utils;

public class Attributes {

	public static PictureAttributes createPictureAttributes() {
		return new PictureAttributes();
	}
}
