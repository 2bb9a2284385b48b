/*
 * Carries one string resource between components as a Parcelable, keeping the text it was built
 * with apart from a text that can be replaced later and from the user's translation. writeToParcel
 * and the Parcel constructor must keep the same field order. The Parcel constructor passes the
 * first five values through the public constructor, which sets text equal to the source, and then
 * overwrites text with the sixth value.
 */
package com.prinedex.l10n;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;

/**
 * One string resource of the app: its name and id, its text (the US text at first, then the
 * loaded locale's), the hint and the user's translation.
 */
public class StringRes implements Parcelable {
	public static final Parcelable.Creator CREATOR = new StringResCreator();

	/**
	 * Built once for the default locale when the class loads, so later locale changes do not reach
	 * this collator.
	 */
	public static final Collator COMPARATOR = Collator.getInstance();

	private final String name;
	private final int id;
	private final String sourceText;
	String text;
	private final String hint;
	private String translation;

	public StringRes(String name, int id, String text, String translation, String hint) {
		this.name = name;
		this.id = id;
		this.sourceText = text;
		this.text = text;
		this.hint = hint;
		this.translation = translation;
	}

	StringRes(Parcel in) {
		this(in.readString(), in.readInt(), in.readString(), in.readString(), in.readString());
		this.text = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(id);
		dest.writeString(sourceText);
		dest.writeString(translation);
		dest.writeString(hint);
		dest.writeString(text);
	}

	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHint() {
		return hint;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/** The text in the loaded locale. */
	public String getBaseText() {
		return text;
	}

	/** The text given at creation (the US one). */
	public String getSourceText() {
		return sourceText;
	}
}
