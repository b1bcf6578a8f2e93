/*
 * Picks a default font as the first entry listed in the fonts asset folder, returned as an
 * asset-relative path.
 */
package com.brivirex.widgetfont;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;

public class Font {

	private static final String FONT_PATH = "fonts";

    public static String getDefaultFont(final Context ctx) {
        AssetManager assets = ctx.getAssets();
        try {
            String[] files = assets.list(FONT_PATH);
            if(files.length != 0) {
                final String filename = files[0];
                return FONT_PATH + File.separator + filename;
            }
        } catch (IOException e) {
        }
        // Reached when the folder lists nothing or listing throws IOException, so callers must
        // handle null.
        return null; 
    }   
}
