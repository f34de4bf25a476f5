package com.prilanor.fancykey;

import com.parse.ParseTestReset;

/**
 * The app as the tests start it: a device always sets nativeLibraryDir (Fresco's SoLoader reads
 * it), and Parse's static state is left from the last test.
 */
public class TestApp extends FancyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        ParseTestReset.reset();
        super.onCreate();
    }
}
