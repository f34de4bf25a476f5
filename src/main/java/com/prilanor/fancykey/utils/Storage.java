package com.prilanor.fancykey.utils;

import java.io.File;
import java.io.IOException;

/**
 * The app's folders on external storage.
 */
public class Storage {

    public static class FileStore {

        /** Makes sure dir is a folder the app can fill; throws when it cannot be made. */
        public static void prepare(String dir) throws IOException {
            File folder = new File(dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
        }
    }
}
