/*
 * Parses a double and retries with commas replaced by dots, so "3,5" yields 3.5.
 */
package net.garvilia.app.gpscheater;

public final class NumberParser {
	public static double parseDouble(String value) {
		double ret;
		try {
			ret = Double.valueOf(value);
		} catch (Exception e) {
			ret = Double.valueOf(value.replace(",", "."));
		}
		return ret;
	}
}
