/*
 * Extracts every entry of a zip archive into the folder that holds the archive, rebuilding its
 * folder tree, and logs I/O failures instead of throwing them.
 */
package com.prilanor.fancykey.utils;

import com.prilanor.fancykey.FkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ArchiveUtils {

    /** Unzips the archive into the folder it lies in; a failure is logged. */
    public static void unzip(String zipPath) {
        File dir = new File(zipPath).getParentFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list a file without, or
                // before, its directory entry.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // The zip stream yields only the current entry's bytes, so -1 ends this entry,
                    // not the archive.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            FkLog.error("ArchiveUtils : unzip " + zipPath + " failed. " + e);
        }
    }
}
