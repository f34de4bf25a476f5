package com.prilanor.fancykey.model;

/**
 * A language the prediction engine can load: its name ("English(US)"), the folder its files
 * live in under the app's files dir, the dictionary file in that folder, and the asset archive
 * the folder is unzipped from.
 */
public class Language {
    private final String name;
    private final String dirName;
    private final String dicName;
    private final String zipName;
    private boolean downloaded;

    public Language(String name, String dirName, String dicName, String zipName) {
        this.name = name;
        this.dirName = dirName;
        this.dicName = dicName;
        this.zipName = zipName;
    }

    public String getName() {
        return name;
    }

    public String getDirName() {
        return dirName;
    }

    public String getDicName() {
        return dicName;
    }

    public String getZipName() {
        return zipName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
