/*
 * Synchronises downloadable content on external storage with a server by comparing a local and a
 * remote index of path, size and MD5 entries. checkForUpdates reads both indexes and fills the
 * pathsToAdd and pathsToDelete lists. It returns byte totals. update then uses those lists: it
 * downloads into a temp directory, moves the files into place, deletes stale ones and regenerates
 * the local index. The two lists are state shared between these calls and are reset to null after
 * each update. Progress and connection errors reach the UI through the supplied Handler, and
 * cancelUpdate stops downloads between files.
 */
package com.brivirex.fourturismo.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.PreferencesActivity;
import com.brivirex.fourturismo.enums.Languages;
import com.brivirex.fourturismo.models.Sync;
import com.brivirex.fourturismo.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class UpdateManager {
    /**
     * Root for synced content; index paths are relative to it, so a path such as images/a.jpg is
     * stored at APP_DIRECTORY + images/a.jpg.
     */
    public static final String APP_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + File.separator + "morellaturistica" + File.separator;
    public static final String INDEX = "index.txt";
    /**
     * Keys of the map returned by checkForUpdates: DELETE holds bytes of local files to remove,
     * TOTAL bytes to download, IMAGE the part of TOTAL under images/, and AUDIO the remainder.
     */
    public static final String DELETE = "DELETE";
    public static final String TOTAL = "TOTAL";
    public static final String IMAGE = "IMAGE";
    public static final String AUDIO = "AUDIO";

    /**
     * Downloads land here first, so a cancelled run does not move or delete anything under
     * APP_DIRECTORY.
     */
    private static final String APP_TEMP_DIRECTORY = APP_DIRECTORY + "temp" + File.separator;
    private static final String REQUEST_METHOD = "GET";

    private Context context;
    private ProgressDialog progressBarDialog;
    /**
     * Bytes received so far across every file of one update run, not per file; this running value
     * is what gets pushed to the progress dialog.
     */
    private int progressStatus = 0;
    private Handler mHandler;
    /**
     * Filled by checkForUpdates and consumed by update; null means no check has run since the last
     * update.
     */
    private List<String> pathsToAdd;
    private List<String> pathsToDelete;
    /**
     * Set by cancelUpdate, checked before each download and before files are moved, then cleared
     * at the end of update.
     */
    private boolean cancelledUpdate = false;

    public UpdateManager(Handler handler, Context context) {
        progressStatus = 0;
        mHandler = handler;
        this.context = context;
    }

    /**
     * Rebuilds both path lists from scratch on each call. Example: TOTAL 500 with 300 bytes under
     * images/ gives IMAGE 300 and AUDIO 200, since AUDIO is simply TOTAL minus IMAGE.
     */
    public HashMap<String, Integer> checkForUpdates(boolean forceUpdateImage, boolean forceUpdateAudios) throws IOException {
        pathsToAdd = new ArrayList<>();
        pathsToDelete = new ArrayList<>();
        HashMap<String, Integer> bytes = new HashMap<>();

        Hashtable<String, Sync> localIndex = Utils.getIndexFiles(getApkIndexFile());
        Hashtable<String, Sync> remoteIndex = Utils.getIndexFiles(getRemoteIndexFile());
        List<String> remotePaths = Collections.list(remoteIndex.keys());
        List<String> localPaths = Collections.list(localIndex.keys());

        bytes.put(DELETE, upToDelete(localIndex, remotePaths, localPaths));
        // Deletion on the line above was decided against the unfiltered remote list, so
        // filtered-out paths already stored locally are kept; filteredPaths then removes entries
        // from remotePaths in place before upToAdd sees it.
        int sizeDownload = upToAdd(localIndex, remoteIndex, filteredPaths(remotePaths, forceUpdateImage, forceUpdateAudios), localPaths);
        bytes.put(TOTAL, sizeDownload);
        int sizeImageDownload = getImageSizeForAdd(remoteIndex);
        bytes.put(IMAGE, sizeImageDownload);
        bytes.put(AUDIO, sizeDownload - sizeImageDownload);

        return bytes;
    }

    /**
     * Only sums entries already chosen by upToAdd, so it must run after it; matches needs a full
     * match, so only paths starting with images/ count.
     */
    private int getImageSizeForAdd(Hashtable<String, Sync> remoteIndex) {
        int sizeDownload = 0;
        for (String pathToAdd : pathsToAdd) {
            if (pathToAdd.matches(String.format("%s.+", "images/"))) {
                sizeDownload += remoteIndex.get(pathToAdd).getSize();
            }
        }
        return sizeDownload;
    }

    /**
     * Runs a check first if none is pending. Nothing is downloaded unless setProgressDialog was
     * given a dialog, yet the lists and the cancel flag are reset either way, so the next call
     * starts from a fresh check.
     */
    public void update(boolean forceUpdateImage, boolean forceUpdateAudios) throws IOException {
        if (pathsToAdd == null || pathsToDelete == null) {
            checkForUpdates(forceUpdateImage, forceUpdateAudios);
        }

        if (progressBarDialog != null) {
            progressStatus = 0;
            progressBarDialog.setProgress(progressStatus);

            downloadFilesToDownloadCacheDirectory();

            // On cancellation the downloaded temp files are left in place and the stored content
            // and index stay as they were.
            if (!cancelledUpdate) {
                moveFromDownloadCacheDirectoryToStorageDirectory();
                removeOldFilesFromStorageDirectory();
                Utils.regenerateIndexTxt(APP_DIRECTORY + INDEX);
            }
        }

        cancelledUpdate = false;
        pathsToAdd = null;
        pathsToDelete = null;
    }

    /**
     * Any path in the local index that the remote index lacks is queued for deletion, and its
     * local size is added to the returned total.
     */
    private int upToDelete(Hashtable<String, Sync> localIndex, List<String> remote, List<String> local) {
        int sizeDownload = 0;
        for (String path : local) {
            if (!remote.contains(path)) {
                pathsToDelete.add(path);
                sizeDownload += localIndex.get(path).getSize();
            }
        }
        return sizeDownload;
    }

    /**
     * A path is queued when it is absent locally or its MD5 differs from the local entry;
     * unchanged entries add nothing. The size counted is always the remote entry's.
     */
    private int upToAdd(Hashtable<String, Sync> localIndex, Hashtable<String, Sync> remoteIndex, List<String> remote, List<String> local) {
        int sizeDownload = 0;
        for (String path : remote) {
            // Skips paths whose canonical form would leave either APP_DIRECTORY or the temp
            // directory, since each added path is later resolved against both.
            if (!isInsideDirectory(APP_DIRECTORY, path) || !isInsideDirectory(APP_TEMP_DIRECTORY, path)) {
                continue;
            }
            if (!local.contains(path)) {
                pathsToAdd.add(path);
                sizeDownload += remoteIndex.get(path).getSize();
            } else if (!localIndex.get(path).getMd5().equals(remoteIndex.get(path).getMd5())) {
                pathsToAdd.add(path);
                sizeDownload += remoteIndex.get(path).getSize();
            }
        }

        return sizeDownload;
    }

    /**
     * Canonicalisation resolves .. segments, so a path like ../x lands outside directory and
     * yields false; an I/O error while resolving also yields false. The trailing separator on base
     * stops a sibling directory whose name merely begins with the same characters from passing the
     * prefix check.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath() + File.separator;
            return new File(directory + path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks backwards so removing by index does not shift entries still to be checked. An empty
     * filter, when images and every language are enabled, leaves the list unchanged.
     */
    private List<String> filteredPaths(List<String> pathList, boolean forceUpdateImage, boolean forceUpdateAudios) {
        String regExFilter = getRegExFilter(forceUpdateImage, forceUpdateAudios);
        if (!Utils.stringIsEmptyOrWhiteSpace(regExFilter)) {
            for (int i = pathList.size() - 1; i >= 0; i--) {
                if (pathList.get(i).matches(regExFilter)) {
                    pathList.remove(i);
                }
            }
        }

        return pathList;
    }

    /**
     * Builds one alternation of exclusion patterns. Example: with images disabled and a languages
     * array of es, en and fr where only es is enabled, the result is
     * images/.+|.+_en\.\w+|.+_fr\.\w+, so intro_fr.mp3 is dropped and intro_es.mp3 kept.
     */
    private String getRegExFilter(boolean forceUpdateImage, boolean forceUpdateAudios) {
        List<String> regularExpression = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enableImageGallery = isForceUpdateImage(forceUpdateImage, forceUpdateAudios, preferences);
        if (!enableImageGallery) {
            regularExpression.add(String.format("%s.+", "images/"));
        }

        // Exclude files suffixed with a language that is not enabled
        for (String lang : getFilterLanguages(forceUpdateImage, forceUpdateAudios)) {
            regularExpression.add(String.format(".+_%s\\.\\w+", lang));
        }

        return Utils.join(regularExpression, "|");
    }

    /**
     * With no force flag the stored image gallery preference decides, defaulting to false; if
     * either flag is set, images are included only when forceUpdateImage is true.
     */
    private boolean isForceUpdateImage(boolean forceUpdateImage, boolean forceUpdateAudios, SharedPreferences preferences) {
        boolean enableImageGallery;
        if (!forceUpdateImage && !forceUpdateAudios) {
            enableImageGallery = preferences.getBoolean("preferences_image_gallery", false);
        } else {
            enableImageGallery = forceUpdateImage;
        }
        return enableImageGallery;
    }

    /**
     * Starts from every language in the resource array and removes each enabled one; the remainder
     * is what the filter excludes. Enabled codes absent from the array are ignored.
     */
    private List<String> getFilterLanguages(boolean forceUpdateImage, boolean forceUpdateAudios) {
        String[] languages = context.getResources().getStringArray(R.array.languages);
        List<String> filterLanguages = getArrayAsList(languages);
        for (String lang : getEnableLanguages(forceUpdateImage, forceUpdateAudios)) {
            int indexOfLang = filterLanguages.indexOf(lang);
            if (indexOfLang >= 0) {
                filterLanguages.remove(indexOfLang);
            }
        }

        return filterLanguages;
    }

    private List<String> getEnableLanguages(boolean forceUpdateImage, boolean forceUpdateAudios) {
        List<String> enableLanguages = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        for (Languages language : Languages.values()) {
            String isoLanguage = language.getIsoLanguage();

            if (isForceUpdateAudios(forceUpdateImage, forceUpdateAudios, preferences, isoLanguage)) {
                enableLanguages.add(isoLanguage);
            }
        }

        return enableLanguages;
    }

    /**
     * Without force flags each language has its own preferences_audio_<iso> setting, default
     * false. When forcing, only the current locale's language can be enabled, and only if
     * forceUpdateAudios is set, so forcing images alone enables no audio language.
     */
    private boolean isForceUpdateAudios(boolean forceUpdateImage, boolean forceUpdateAudios, SharedPreferences preferences, String isoLanguage) {
        boolean enableAudio;
        if (!forceUpdateImage && !forceUpdateAudios) {
            enableAudio = preferences.getBoolean(String.format("preferences_audio_%s", isoLanguage), false);
        } else {
            enableAudio = forceUpdateAudios && PreferencesActivity.getLocale(context).equals(isoLanguage);
        }
        return enableAudio;
    }

    private List<String> getArrayAsList(String[] arrayList) {
        List<String> strings = new ArrayList<>();
        for (String string : arrayList) {
            strings.add(string);
        }
        return strings;
    }

    /**
     * Runs after the moves; paths that resolve outside APP_DIRECTORY are skipped rather than
     * deleted.
     */
    private void removeOldFilesFromStorageDirectory() {
        for (String path : pathsToDelete) {
            if (!isInsideDirectory(APP_DIRECTORY, path)) {
                continue;
            }
            File file = new File(APP_DIRECTORY + path);
            file.delete();
        }
    }

    /**
     * Creates each parent directory under APP_DIRECTORY before renaming, because renameTo does not
     * create it. Paths dropped after a failed download are no longer in pathsToAdd, so nothing is
     * moved for them.
     */
    private void moveFromDownloadCacheDirectoryToStorageDirectory() {
        for (String path : pathsToAdd) {
            File file = new File(APP_TEMP_DIRECTORY + path);
            File directory = new File(APP_DIRECTORY + new File(path).getParent());
            directory.mkdirs();
            file.renameTo(new File(APP_DIRECTORY + path));
        }
    }

    /**
     * Iterates from the end so a failed path can be removed by index without skipping the next
     * one; the cancel flag is tested only between files, so a file already streaming finishes
     * first.
     */
    private void downloadFilesToDownloadCacheDirectory() {
        File tempDirectory = new File(APP_TEMP_DIRECTORY);
        tempDirectory.delete();

        for (int i = pathsToAdd.size() - 1; i >= 0 && !cancelledUpdate; i--) {
            try {
                URL url = new URL("https://" + context.getString(R.string.urlResources) + File.separator + pathsToAdd.get(i));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(REQUEST_METHOD);
                urlConnection.connect();
                File directory = new File(APP_TEMP_DIRECTORY + new File(pathsToAdd.get(i)).getParent());
                directory.mkdirs();
                File file = new File(APP_TEMP_DIRECTORY + pathsToAdd.get(i));
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();
                int bufferLength;
                byte[] buffer = new byte[Utils.MAX_BUFFER_SIZE];

                // read returns -1 at end of stream; each chunk adds to the shared total and posts
                // a UI update, so the dialog shows bytes summed over all files of the run.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    progressStatus += bufferLength;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBarDialog != null) {
                                progressBarDialog.setProgress(progressStatus);
                            }
                        }
                    });
                }
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();
            } catch (Exception ignored) {
                pathsToAdd.remove(i);
            }
        }
    }

    /**
     * A connection failure posts a toast through the handler and returns null; a malformed URL
     * returns null with no message. The null is passed straight to Utils.getIndexFiles by
     * checkForUpdates.
     */
    private DataInputStream getRemoteIndexFile() {
        try {
            URL url = new URL("https://" + context.getString(R.string.urlResources) + File.separator + INDEX);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect step has a 5000 ms limit; no read timeout is set.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod(REQUEST_METHOD);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            return new DataInputStream(inputStream);
        } catch (MalformedURLException ignored) {
        } catch (IOException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.no_update_connect), Toast.LENGTH_SHORT).show();
                }
            });
        }

        return null;
    }

    /**
     * When the index file is absent it is regenerated first, so the local side of the comparison
     * has a file to open.
     */
    private DataInputStream getApkIndexFile() throws IOException {
        String indexPath = APP_DIRECTORY + INDEX;
        if (!new File(indexPath).exists()) {
            Utils.regenerateIndexTxt(indexPath);
        }

        return new DataInputStream(new FileInputStream(indexPath));
    }

    public void setProgressDialog(ProgressDialog progressBarDialog) {
        this.progressBarDialog = progressBarDialog;
    }

    /**
     * While online, a true result immediately stores the current time as the last update date,
     * whether or not an update then runs, so later calls return false until DAYS_BETWEEN_UPDATES
     * days pass. Offline it returns false without touching the stored date.
     */
    public static boolean hasNewUpdates(Context context) {
        boolean hasNewUpdates = false;

        if (Utils.isOnline(context)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (isNowDayToUpdate(preferences)) {
                SharedPreferences.Editor ed = preferences.edit();
                ed.putString("preferences_last_update_date", new Date().toGMTString());
                ed.commit();
                hasNewUpdates = true;
            }
        }

        return hasNewUpdates;
    }

    /**
     * An empty stored value, as on the first run, means an update is due; otherwise the stored GMT
     * string is parsed back with Date.parse and compared by whole days.
     */
    private static boolean isNowDayToUpdate(SharedPreferences preferences) {
        String lastUpdateDateValue = preferences.getString("preferences_last_update_date", "");
        boolean isNowDayToUpdate = true;

        if (!Utils.stringIsEmptyOrWhiteSpace(lastUpdateDateValue)) {
            Date lastUpdateDate = new Date(Date.parse(lastUpdateDateValue));
            isNowDayToUpdate = Utils.daysBetween(lastUpdateDate, new Date()) >= PreferencesActivity.DAYS_BETWEEN_UPDATES;
        }

        return isNowDayToUpdate;
    }

    /**
     * Only sets the flag; the download loop and update read it, and update clears it afterwards.
     */
    public void cancelUpdate() {
        cancelledUpdate = true;
    }
}
