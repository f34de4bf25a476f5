package com.prilanor.fancykey.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.prilanor.fancykey.FkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Copies the app's assets and the folders made from them on storage.
 */
public class AssetCopier {

    /** Copies the asset folder assetsDir with everything under it into destDir. */
    public static void extractAssets(Context context, String assetsDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        String[] children = assets.list(assetsDir);
        // An asset folder always lists its children; a file lists none.
        if (children != null && children.length > 0) {
            File dir = new File(destDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
            for (String child : children) {
                extractAssets(context, assetsDir + "/" + child, destDir + File.separator + child);
            }
        } else {
            write(assets.open(assetsDir), new File(destDir));
        }
    }

    /**
     * Copies the folder src with its sub folders into dst. Existing files are replaced when
     * overwrite is true and kept otherwise. A missing src throws.
     */
    public static void copyDirectory(File src, File dst, boolean overwrite) throws IOException {
        File[] files = src.listFiles();
        if (files == null) {
            throw new FileNotFoundException("no folder " + src);
        }
        if (!dst.isDirectory() && !dst.mkdirs()) {
            throw new IOException("cannot create folder " + dst);
        }
        for (File file : files) {
            File target = new File(dst, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, target, overwrite);
            } else if (overwrite || !target.exists()) {
                write(new FileInputStream(file), target);
            }
        }
    }

    /**
     * Gives every file under dir a lower-case extension, the form the theme's files are looked
     * up by ("KB_BG.PNG" becomes "KB_BG.png").
     */
    public static void normalizeDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                normalizeDirectory(file.getPath());
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                continue;
            }
            String normalized = name.substring(0, dot) + name.substring(dot).toLowerCase(Locale.US);
            if (!normalized.equals(name) && !file.renameTo(new File(file.getParentFile(), normalized))) {
                FkLog.error("AssetCopier : cannot rename " + file);
            }
        }
    }

    /** Deletes file, or a folder with everything in it. A missing file is left alone. */
    public static void deleteRecursively(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /** Copies one asset file to destPath; a failure is logged. */
    public static void copy(Context context, String assetName, String destPath) {
        try {
            write(context.getAssets().open(assetName), new File(destPath));
        } catch (IOException e) {
            FkLog.error("AssetCopier : copy " + assetName + " failed. " + e);
        }
    }

    private static void write(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
