/*
 * Decides whether a localized XML element, given the value of its lang attribute, is in the
 * language the parsers should keep.
 */
package com.brivirex.fourturismo.utils;

import com.brivirex.fourturismo.enums.Languages;

import java.util.Locale;

public class BaseParser {
    public static final String LANG_ATTR = "lang";

    /**
     * Compares against the device's default language when Languages allows it, otherwise against
     * English. lang must not be null, since equals is called on it.
     */
    public static boolean isElementWithLocaleLanguage(String lang) {
        if (Languages.allowedLanguage(Locale.getDefault().getLanguage()))
            return lang.equals(Locale.getDefault().getLanguage());
        else
            return lang.equals(Locale.ENGLISH.getLanguage());
    }
}
