/*
 * Holds a color string that Gson reads from the "value" key, plus a description, and turns
 * three-digit hex shorthand into six digits.
 */
package com.fennenor.app.model;

import com.google.gson.annotations.SerializedName;

public class AppColor {

	@SerializedName("value")
	private String color;
	private String description;

	public static AppColor get(String color) {
		AppColor appColor = new AppColor();
		appColor.color = color;
		return appColor;
	}

	/**
	 * A four-character value such as "#abc" becomes "#aabbcc": each of the three characters after
	 * the first is doubled and a "#" is put in front. The result is stored, so later calls return
	 * it unchanged.
	 */
	public String getColor() {
		if (color.length() == 4) {
			String l = Character.toString(color.charAt(1));
			String c = Character.toString(color.charAt(2));
			String r = Character.toString(color.charAt(3));
			color = "#" + l + l + c + c + r + r;
		}

		return color;
	}

	public void setColor(String color) {
		if (color.length() == 4) {
			String l = Character.toString(color.charAt(1));
			String c = Character.toString(color.charAt(2));
			String r = Character.toString(color.charAt(3));
			this.color = "#" + l + l + c + c + r + r;
		} else this.color = color;
	}

	/**
	 * Works on the expanded form, so a stored "#abc" yields "aabbcc".
	 */
	public String getColorWithoutHash() {
		return getColor().replace("#", "");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
