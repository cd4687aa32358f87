/*
 * Picks each screen text by the lang index: str returns the Spanish text only for 1, and the
 * English text for any other value, such as 0 or -1. The named helpers all go through str.
 */
package com.dorridor.darp;

import android.content.Context;

/**
 * Texts in the chosen language: 0 English, 1 Spanish.
 */
public class AppLang {

	public int lang;

	public AppLang(Context context, int lang) {
		this.lang = lang;
	}

	public String str(String etext, String stext) {
		if (lang == 1) return stext; else return etext;
	}

	public String apply() {
		return str("Apply", "Aplicar");
	}

	public String cancel() {
		return str("Cancel", "Cancelar");
	}

	public String yes() {
		return str("Yes", "Si");
	}

	public String no() {
		return str("No", "No");
	}

	public String back() {
		return str("Back", "Regresar");
	}

}
