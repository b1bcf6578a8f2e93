/*
 * Static helpers shared across the app: KML color conversion, opening bundled assets and files on
 * storage, reading streams into bytes or text, MD5 hashing, building and reading a file index, and
 * formatting sizes and times for display. The index methods work as a pair: generateIndex writes
 * one "size md5 path" line per file under UpdateManager.APP_DIRECTORY, and getIndexFiles splits
 * those three fields back into Sync objects keyed by path. Several stream openers return null
 * instead of throwing, so callers must check the result. The remaining methods check connectivity,
 * the signing certificate and text length for the UI.
 */
package com.brivirex.fourturismo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.Toast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.Sync;
import com.brivirex.fourturismo.sync.UpdateManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

public class Utils {

    public static final int MAX_BUFFER_SIZE = 1024;

    /**
     * Start offsets of each two-digit pair in an eight-character KML color string.
     */
    private static final int ALPHA_INDEX = 0;
    private static final int BLUE_INDEX = 2;
    private static final int GREEN_INDEX = 4;
    private static final int RED_INDEX = 6;
    private static final int GOOGLE_COLOR_MAX_DIGITS = 8;

    private static final String BYTES = "bytes";
    private static final String KILOBYTES = "KB";
    private static final String MEGABYTES = "MB";
    /**
     * Step between units in getSizeFromBytes, so a kilobyte here is 1024 bytes.
     */
    private static final int BYTE_DECIMAL = 1024;
    private static final String COLOR_PREFIX = "#";

    /**
     * Subject of the certificate made by the default Android debug keystore; isSignedWithDebugCert
     * compares each signer against it.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Counts matches without overlap, because each search resumes after the previous match: "aaaa"
     * with "aa" gives 2, not 3. An empty pattern gives 0.
     */
    public static int getOcurrences(String string, String pattern) {
        int i = 0;
        int len = pattern.length();
        if (len > 0) {
            int start = string.indexOf(pattern);
            while (start != -1) {
                    i++;
                    start = string.indexOf(pattern, start+len);
            }
        }
        return i;
    }

    /**
     * Divides the millisecond difference by 86,400,000 and truncates, so 36 hours gives 1 day, and
     * the result is negative when d2 comes before d1.
     */
    public static int daysBetween(Date d1, Date d2){
        return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * E.g. KML "ff0000ff" becomes "#ffff0000", opaque red; Color.parseColor throws
     * IllegalArgumentException on text it cannot parse.
     */
    public static int getColorFromKml(String color) {
        return Color.parseColor(COLOR_PREFIX + fromBgrToRgb(color));
    }

    public static boolean stringIsEmptyOrWhiteSpace(String string) {
        return string == null || string.trim().equals("");
    }

    /**
     * The delimiter goes only between elements, so ["a","b"] with "," gives "a,b" and an empty
     * collection gives an empty string.
     */
    public static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (!iter.hasNext()) {
              break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    // KML colors are written as aabbggrr
    private static String fromBgrToRgb(String color) {
        // Strings of any other length are handed back unchanged.
        String rgbColor = color;
        if(color.length() == GOOGLE_COLOR_MAX_DIGITS) {
            String alpha = color.substring(ALPHA_INDEX, ALPHA_INDEX + 2);
            String blue = color.substring(BLUE_INDEX, BLUE_INDEX + 2);
            String green = color.substring(GREEN_INDEX, GREEN_INDEX + 2);
            // Takes the rest of the string, which is the last two digits because the length is
            // eight.
            String red = color.substring(RED_INDEX);

            rgbColor = alpha + red + green + blue;
        }
        return rgbColor;
    }

    public static InputStream getRawResource(AssetManager assetManager, String resourceName) {
        String rawResource = "common/" + resourceName;
        return getAssetResource(assetManager, rawResource);
    }

    public static InputStream getUrlImageResource(AssetManager assetManager, String resourceName) {
        String urlResource = "common/html/" + resourceName;
        return getAssetResource(assetManager, urlResource);
    }

    /**
     * Returns null when the asset cannot be opened, and the caller must close any stream it gets.
     */
    public static InputStream getAssetResource(AssetManager assetManager, String name) {
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(name);
        } catch (IOException ignored) {
        }
        return inputStream;
    }

    public static InputStream getMediaResource(String name) {
        return getInputStream(Protocol.MEDIA_SDCARD_DIRECTORY + name);
    }

    public static InputStream getGalleryImagesResource(String name) {
        return getInputStream(Protocol.GALLERY_IMAGES_PATH + name);
    }

    /**
     * A missing or unreadable file only prints a stack trace and yields null; the caller closes
     * any stream returned.
     */
    private static InputStream getInputStream(String fullName) {
        InputStream inputStream = null;

        try {
            File file = new File(fullName);
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Gives an empty string when the asset is missing and null when the file has no layar.name
     * key. The properties are loaded before the stream is closed.
     */
    public static String getLayarNameFromResources(AssetManager assetManager){
        String layarName = "";
        InputStream resource = getRawResource(assetManager, "fourturismo.properties");
        if(resource != null) {
            Properties properties = getPropertiesFromResource(resource);
            try {
                resource.close();
            } catch (IOException e) {
            }
            layarName = (String)properties.get("layar.name");
        }
        return layarName;
    }

    /**
     * A failed load is only printed, so the result may be empty or partly filled.
     */
    private static Properties getPropertiesFromResource(InputStream resource) {
        Properties properties = new Properties();
        try {
            properties.load(resource);
        } catch (Resources.NotFoundException e) {
            System.err.println("Did not find raw resource: "+e);
        } catch (IOException e) {
            System.err.println("Failed to open fourturismo property file");
        }
        return properties;
    }

    public static String prependSlash(String st)
    {
        if (!st.startsWith(File.separator))
            return File.separator + st;
        else
            return st;
    }

    /**
     * Copies in 16 KB reads until read returns -1; the stream is left open for the caller.
     */
    public static byte[] inputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        final int BUFF_SIZE = 1024 * 16;
        byte[] data = new byte[BUFF_SIZE];

        for (int nRead; (nRead = is.read(data, 0, data.length)) != -1; )
            buffer.write(data, 0, nRead);

        buffer.flush();

        return buffer.toByteArray();
    }

    /**
     * Every line, the last included, gets the platform line separator appended, so "\r\n" endings
     * are normalised and a non-empty result always ends with a separator; bytes are decoded with
     * the default charset.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String read;

        while ((read = br.readLine()) != null) {
            result.append(read + System.getProperty("line.separator"));
        }

        return result.toString();
    }

    /**
     * E.g. (3.14159, 2) scales to 314.159, rounds to 314, and divides back to 3.14.
     */
    public static double roundNDecimals(double value, int decimals){
        return Math.round(value * Math.pow(10, decimals)) / Math.pow(10, decimals);
    }

    public static String getMD5FromFile(File file) throws Exception{
        InputStream is = new FileInputStream(file);
        try {
            return getMD5FromInputStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * The whole stream is held in memory before hashing, so memory use grows with its size.
     */
    public static String getMD5FromInputStream(InputStream inputStream) throws Exception{
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] byteArray = inputStreamToByteArray(inputStream);
        digest.update(byteArray);

        byte[] hash = digest.digest();

        return convertToHex(hash);
    }

    /**
     * The do-while runs twice per byte, first on the high nibble and then on the low one, so byte
     * 0xA3 gives "a3"; the & 0x0F also drops the sign bits that a negative byte carries into >>>.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Each line is split on whitespace into size, MD5 and path, as written by generateIndex; lines
     * with fewer than three fields are skipped, and a repeated path keeps its last line. Any
     * exception, such as a size that is not a number, ends reading and returns the entries read so
     * far.
     */
    public static Hashtable<String,Sync> getIndexFiles(DataInputStream in){
        Hashtable<String, Sync> indexFiles = new Hashtable<String, Sync>();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;

            while ((strLine = br.readLine()) != null) {
                strLine = strLine.trim();
                String[] splittedString = strLine.split("\\s+");
                if(splittedString.length > 2) {
                    Sync indexFile = new Sync(Integer.parseInt(splittedString[0]), splittedString[1], splittedString[2]);
                    indexFiles.put(indexFile.getPath(), indexFile);
                }
            }
            in.close();
        }catch (Exception e){
        }
        return indexFiles;
    }

    /**
     * mkdir creates only the last directory level, and the walk starts at the root with an empty
     * relative path.
     */
    public static void regenerateIndexTxt(String newPath) throws IOException{
        File rootFolder = new File(UpdateManager.APP_DIRECTORY);

        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }

        // Passing false truncates any existing file, so each call rebuilds the index from scratch.
        FileWriter fileWriter = new FileWriter(newPath, false);
        try {
            generateIndex("", fileWriter);
        } finally {
            fileWriter.close();
        }
    }

    /**
     * Recurses depth-first, passing each directory's path relative to UpdateManager.APP_DIRECTORY,
     * and writes through the single writer opened by regenerateIndexTxt.
     */
    private static void generateIndex(String parentDirectory, FileWriter fileWriter) {
        File directory = new File(UpdateManager.APP_DIRECTORY + parentDirectory);

        for (String path : directory.list()) {
            String relPath = getAbsolutePath(parentDirectory, path);

            if (isFile(relPath)) {
                // Any path containing index.txt is skipped, so the index never lists itself.
                if (!relPath.contains("index.txt")) {
                    File file = new File(UpdateManager.APP_DIRECTORY + relPath);
                    try {
                        fileWriter.append(
                                String.format("%s %s %s%s", file.length(), getMD5FromFile(file), relPath, System.getProperty("line.separator"))
                        );
                    } catch (Exception e) {
                        // A file that cannot be read or hashed is left out of the index and the
                        // walk continues.
                        e.getMessage();
                    }
                }
            } else {
                generateIndex(relPath, fileWriter);
            }
        }
    }

    /**
     * Builds a path relative to the app directory, e.g. ("media", "a.mp3") gives "media/a.mp3"
     * where the separator is "/", and an empty or blank parent gives "a.mp3".
     */
    private static String getAbsolutePath(String parentDirectory, String path) {
        return !stringIsEmptyOrWhiteSpace(parentDirectory) ? parentDirectory + File.separator + path : path;
    }

    private static boolean isFile(String relPath){
        // Asks the file system, so files without an extension or with a leading dot are files and
        // only directories are recursed into.
        return new File(UpdateManager.APP_DIRECTORY + relPath).isFile();
    }

    /**
     * Only AUDIO and IMAGE totals above zero produce a line; other keys are ignored, and line
     * order follows the HashMap's iteration.
     */
    public static String getMessageFromBytes(HashMap<String, Integer> totalBytes, Context context){
        List<String> messages = new ArrayList<String>();

        for(String key : totalBytes.keySet()){
            int totalBytesByType;
            if (key.equals("AUDIO")) {
                totalBytesByType = totalBytes.get(key);
                if(totalBytesByType > 0) {
                    messages.add(String.format("%s: %s", context.getString(R.string.update_audio), getSizeFromBytes(totalBytesByType)));
                }

            } else if (key.equals("IMAGE")) {
                totalBytesByType = totalBytes.get(key);
                if(totalBytesByType > 0) {
                    messages.add(String.format("%s: %s", context.getString(R.string.update_image_gallery), getSizeFromBytes(totalBytesByType)));
                }
            }
        }

        return join(messages, System.getProperty("line.separator"));
    }

    /**
     * Picks the largest unit with a non-zero truncated value: 2,500,000 gives "2 MB", 5,000 gives
     * "4 KB", 500 gives "500 bytes".
     */
    private static String getSizeFromBytes(int bytes){
        String measureUnit = MEGABYTES;
        int size = bytes / BYTE_DECIMAL / BYTE_DECIMAL;
        if(size == 0){
            measureUnit = KILOBYTES;
            size = bytes / BYTE_DECIMAL;
            if(size == 0){
                measureUnit = BYTES;
                size = bytes;
            }
        }
        return String.format("%d %s", size, measureUnit);
    }

    public static void showConnectionRefused(Context context){
        Toast.makeText(context, context.getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Also true while a connection is still being set up.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Minutes are not capped at 60: 125,000 ms gives "02:05", and 3,700,000 ms gives "61:40".
     */
    public static String getFormatedMillis(int millis) {
        long minutes = TimeUnit.MILLISECONDS.toSeconds(millis) / 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - 60* minutes;
        return String.format("%02d:%02d", minutes,
                seconds);
    }

    public static int dpToPixels(Context context, int dp) {
        Resources r = context.getResources();
        // The float result is truncated toward zero, so 1.5 pixels becomes 1.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * True as soon as any signing certificate's subject equals DEBUG_DN; a missing package or an
     * unreadable certificate gives false.
     */
    public static boolean isSignedWithDebugCert(Context context) {
        boolean match = false;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pinfo.signatures;

            for (int i = 0; i < signatures.length; i++) {

                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i]
                        .toByteArray());

                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(stream);
                match = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if(match) {
                    return match;
                }

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (CertificateException e) {

        }
        return match;
    }

    /**
     * Debug-signed builds get the debug key string and all other builds get the release key
     * string.
     */
    public static String getMapsKey(Context context) {
        return Utils.isSignedWithDebugCert(context) ? context.getString(R.string.api_key_4tic_debug) : context.getString(R.string.api_key_4tic_release);
    }

    /**
     * Only "\n" is replaced, so each "\r" of a "\r\n" pair stays.
     */
    public static String textInOneLine(String text) {
        return text.replace("\n"," ");
    }

    /**
     * Input of length maxLength or more is cut to maxLength, and then any trailing partial word is
     * dropped: ("hello wonderful", 10) gives "hello wond", then "hello ", then "hello ...". A
     * first word longer than maxLength leaves only "...".
     */
    public static String ellipsize(String input, int maxLength) {
        String ellip = "...";
        if (input == null || input.length() < maxLength) {
            return input;
        }

        String result = input.substring(0, maxLength);
        result = result.replaceAll("\\S+$","");
        return result + ellip;
    }
}
