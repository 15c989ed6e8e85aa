/*
 * Handles the files behind effect packs: it lays out per-type install folders under
 * mEffectRootPath, fetches a pack zip from the bundled assets or over HTTP into a download folder,
 * and extracts it into an unzipped folder once each entry is shown to stay inside it. unzip finds
 * the file that download wrote only when both get the same zip file name and useSDCard flag, since
 * each rebuilds the folders from that flag. getZipFileName derives that name from the URL.
 * mEffectRootPath is never assigned here, so a subclass must set it.
 */
package com.renbenix.camera360.effect.model;

import android.content.Context;

import com.renbenix.lib.util.FileUtils;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.SDCardUtils;
import com.renbenix.lib.util.UnzipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class AbstractEffectResourceManager implements IEffectResourceManager {
    private static final String TAG = AbstractEffectResourceManager.class.getSimpleName();

    public static final String LOAD_BACKGROUND_FILE_NAME = "load_background.jpg";
    public static final String FRONT_IMAGE_FILE_NAME = "frontImage.jpg";
    /**
     * Folder names, one per effect type, lowercased with Locale.US so they don't depend on the
     * device locale.
     */
    protected static final String[] EFFECT_TYPE_DIRS = new String[]{
            Effect.Type.Filter.name().toLowerCase(Locale.US),
            Effect.Type.Lighting.name().toLowerCase(Locale.US),
            Effect.Type.Frame.name().toLowerCase(Locale.US)
    };
    protected static final String[] EFFECT_SUB_DIRS = new String[]{
            "icon", "texture"
    };


    protected Context mContext;
    protected String mEffectRootPath;

    public AbstractEffectResourceManager(Context context) {
        mContext = context;
    }

    /**
     * Creates root/filter/, root/lighting/ and root/frame/, each holding icon/ and texture/.
     * mEffectRootPath must already be set, or every path starts with the text null.
     */
    protected void initEffectInstalledDir() {
        for (int i = 0; i < EFFECT_TYPE_DIRS.length; i++) {
            String file = mEffectRootPath + File.separator + EFFECT_TYPE_DIRS[i] + File.separator;
            FileUtils.checkFolder(file);
            for (int j = 0; j < EFFECT_SUB_DIRS.length; j++) {
                FileUtils.checkFolder(file + EFFECT_SUB_DIRS[j] + File.separator);
            }
        }
    }

    /**
     * The type is lowercased to match EFFECT_TYPE_DIRS. A missing folder triggers a rebuild of the
     * standard tree, but a type outside that list still gets no folder, and the File is returned
     * either way, so callers can't assume it exists.
     */
    public File getEffectInstalledDir(String type) {
        File dir = new File(mEffectRootPath + File.separator + type.toLowerCase(Locale.US) + File.separator);
        if (!dir.exists()) {
            initEffectInstalledDir();
        }
        return dir;
    }

    /**
     * Checks the same download folder that download and unzip use when useSDCard is set.
     */
    public boolean isSDCardAvalable() {
        File file = SDCardUtils.getSDCardDir(mContext, "download");
        return null != file;
    }

    /**
     * Stub that reports no change by returning false.
     */
    @Override
    public boolean clearNewFlagInDB(String tablename, String packkey) {
        return false;
    }

    /**
     * Keeps the last path segment, drops any query after '?', and keeps the result only if it ends
     * in .zip in any case. Any other outcome gives an empty string, never null. Example: a URL
     * ending in packs/Sun.ZIP?v=2 gives Sun.ZIP, and one ending in icon.png gives an empty string.
     */
    protected String getZipFileName(String downloadUrl) {
        String ep_name = "";
        if (downloadUrl != null && !downloadUrl.isEmpty()) {
            String neme[] = downloadUrl.split("/");
            if (neme != null && neme.length >= 1) {
                ep_name = neme[neme.length - 1];
                neme = ep_name.split("\\?");
                if (neme != null && neme.length > 0) {
                    ep_name = neme[0];
                }
                if (!ep_name.toLowerCase(Locale.ENGLISH).endsWith(".zip")) {
                    ep_name = "";
                }
            } else {
                GLogger.e(TAG, "Install unzip fail! Bad download url: " + downloadUrl);
            }
        } else {
            GLogger.e(TAG, "Bad url: " + downloadUrl);
        }
        return ep_name;
    }

    /**
     * Integer division gives a whole percentage, e.g. step 2 of 3 gives 66. maxStep must not be
     * zero. A null callback makes this a no-op.
     */
    protected void publishProcess(BaseModel.Callback callback, int step, int maxStep) {
        if (callback != null)
            callback.onExecute(step * 100 / maxStep);
    }

    /**
     * The scheme is the text before '://'. assets copies the rest as an asset path, and http goes
     * through DownLoadTool. Anything else, https included, returns false, as does any exception.
     */
    public boolean download(String downloadUrl, String zipfileName, boolean useSDCard) {
        GLogger.i(TAG, "Enter download");

        File downloadDir = null;
        File downloadFile;
        if (useSDCard) {
            downloadDir = SDCardUtils.getSDCardDir(mContext, "download");
        } else {
            downloadDir = mContext.getCacheDir();
        }

        downloadFile = new File(downloadDir.getPath() + File.separator + zipfileName);
        GLogger.d(TAG, "Download zip: " + downloadUrl);

        String URI[] = downloadUrl.split("://");
        if (URI != null && URI.length >= 1) {
            String protocol = URI[0];
            GLogger.d(TAG, "Download file from " + downloadUrl + " to " + downloadFile.getAbsolutePath());
            if (downloadFile.exists()) {
                // A file written less than a second ago is reused instead of fetched again
                long sinceStart = System.currentTimeMillis() - downloadFile.lastModified();
                // Only an age between 0 and 1000 ms counts as fresh. An older file, or one with a
                // future timestamp, is deleted before the new copy is fetched.
                if (sinceStart < 1000 && sinceStart > 0) {
                    GLogger.d(TAG, downloadFile.getAbsolutePath() + " exist for " + sinceStart + " ms, reuse it");
                    return true;
                } else {
                    com.renbenix.lib.util.FileUtils.deleteFile(downloadFile);
                    GLogger.d(TAG, downloadFile.getAbsolutePath() + " exist, delete first");
                }
            }
            try {
                if (protocol.equals("assets")) {
                    String name = URI[1];
                    AssetsUtils.copyAssetsFileTo(mContext, name, downloadFile);
                } else if (protocol.equals("http")) {
                    DownLoadTool.download(downloadUrl, downloadFile, downloadDir);
                } else {
                    GLogger.e(TAG, "Unsupported protocol, url:" + downloadUrl);
                    return false;
                }

                return true;
            } catch (Exception e) {
                GLogger.e(TAG, e);
                return false;
            }
        } else {
            GLogger.e(TAG, "Param error, url:" + downloadUrl);
            return false;
        }
    }

    public File unzip(String effectPackFileName, boolean useSDCard) {
        File downloadDir;
        File unzippedDir;
        if (useSDCard) {
            downloadDir = SDCardUtils.getSDCardDir(mContext, "download");
            unzippedDir = SDCardUtils.getSDCardDir(mContext, "unzipped");
        } else {
            downloadDir = mContext.getCacheDir();
            unzippedDir = mContext.getCacheDir();
        }

        File unpackProductDir;
        String nameStrArry[] = effectPackFileName.split("\\.");
        if (nameStrArry != null && nameStrArry.length >= 1) {
            String packDirName = nameStrArry[0];
            unpackProductDir = new File(unzippedDir.getAbsolutePath()
                    + File.separator + packDirName + File.separator);

            // The old pack folder is removed first so its files don't survive next to the newly
            // extracted ones.
            if (unpackProductDir.exists() && unpackProductDir.isDirectory()) {
                com.renbenix.lib.util.FileUtils.deleteFile(unpackProductDir);
                GLogger.d(TAG, "Target dir: " + unpackProductDir.getAbsolutePath() + " exists, delete it before unzipping");
            }

            File zipPock = new File(downloadDir.getPath() + File.separator + effectPackFileName);
            // Every entry is checked before anything is written, so a rejected archive leaves no
            // partial output.
            if (!isZipContainedIn(zipPock, unzippedDir)) {
                GLogger.e(TAG, "Unzip fail, entry outside target dir in: " + effectPackFileName);
                return null;
            }
            UnzipUtils.unzip(zipPock.getAbsolutePath(), unzippedDir.getAbsolutePath() + File.separator);

            return unpackProductDir;
        } else {
            GLogger.e(TAG, "Unzip fail, bad effect pack file name: " + effectPackFileName);
            return null;
        }
    }

    /**
     * Canonical paths collapse '..' and links. Each resolved entry must start with targetDir plus
     * a separator or be targetDir itself. An entry named ../x fails, an empty archive passes, and
     * any IOException counts as failure.
     */
    private static boolean isZipContainedIn(File zipFile, File targetDir) {
        ZipInputStream in = null;
        try {
            String base = targetDir.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String path = new File(targetDir, entry.getName()).getCanonicalPath();
                if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
