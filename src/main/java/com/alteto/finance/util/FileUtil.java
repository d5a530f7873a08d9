package com.alteto.finance.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {

    private static final String SUFFIX_3GP = ".3gp";

    private static final String SUFFIX_PNG = ".png";

    private static final String SUFFIX_JPEG = ".jpg";

    private static final String SUFFIX_APK = ".apk";

    private static final String PREFIX_GUYI = "guyi";

    public static String generateUri(final Context ctx, final String fileName) {
        // A null name falls back to "gy_temp". The .jpg suffix is always appended, so pass the
        // name without an extension.
        String tmpName = fileName;
        if (tmpName == null) {
            tmpName = "gy_temp";
        }
        return "file:///" + ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                + "/" + tmpName + SUFFIX_JPEG;
    }

    public static File getTmpVoiceFile(final Context ctx) {
        return getTmpFile(ctx, SUFFIX_3GP);
    }

    public static File getTmpPngFile(final Context ctx) {
        return getTmpFile(ctx, SUFFIX_PNG);
    }

    public static File getTmpApkFile(final Context ctx) {
        return getTmpFile(ctx, SUFFIX_APK);
    }

    public static File getTmpFile(final Context ctx, final String suffixName) {
        File out = null;
        try {
            // createTempFile puts a generated part between the prefix and the suffix, so each call
            // makes a new file, such as guyi1234.png, and leaves it on disk for the caller.
            out = File.createTempFile(PREFIX_GUYI, suffixName, getTmpFolder(ctx));
        } catch (IOException ex) {
            LogUtil.e("创建临时文件失败", ex);
        }
        return out;
    }

    public static File getTmpFolder(final Context ctx) {
        // The cache folder is created if it is missing, before any temp file is made in it.
        File destDir = ctx.getExternalCacheDir();
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static void saveBitmap(final Bitmap bitmap, final File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                // Always writes JPEG at quality 100, whatever the file is named.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveCrash(final Context ctx, final String error) {
        try {
            // The suffix "crash" has no dot, so names come out like guyi1234crash.
            File file = getTmpFile(ctx, "crash");
            if (file == null) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                fos.write(error.getBytes());
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
