/*
 * Converts Timestamp values to and from text. Output is formatted to the millisecond, and input is
 * parsed by Timestamp.valueOf.
 */
package me.bellano.libra.sage.model.orm.pe;

import java.beans.PropertyEditor;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class TimestampPropertyEditor extends PropertyEditorSupports<Timestamp> implements PropertyEditor {

	/**
	 * One static formatter is shared by every instance.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public TimestampPropertyEditor() {
		super(Timestamp.class);
	}

	@Override
	public String getAsText() {
		return df.format(getValue());
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// Text outside the yyyy-mm-dd hh:mm:ss[.fffffffff] form makes valueOf throw
		// IllegalArgumentException.
		setValue(Timestamp.valueOf(text));
	}
}
