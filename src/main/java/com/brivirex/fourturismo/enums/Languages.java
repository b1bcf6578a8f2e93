/*
 * Fixed set of four supported languages, each tied to a two-letter ISO code, with a check for
 * whether a given code is one of them.
 */
package com.brivirex.fourturismo.enums;

public enum Languages {
	SPANISH("es"), CATALAN("ca"), ENGLISH("en"), FRENCH("fr");
	private String isoLanguage;
	
	Languages(String language){
		isoLanguage = language;
	}

	public String getIsoLanguage() {
		return isoLanguage;
	}
	
	/**
	 * The match is exact and case-sensitive, so "ES" and null both give false.
	 */
	public static boolean allowedLanguage(String langCode) {
		boolean allowed = false;
		for (Languages lang: Languages.values()) {
			if (lang.getIsoLanguage().equals(langCode)){
				allowed = true;
				break;
			}
		}
		return allowed;
	}
	
}
