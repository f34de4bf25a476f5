/*
 * Lets a libGDX ApplicationListener draw into a view placed inside an ordinary Android context, by
 * acting as the libGDX application itself. createView builds the graphics, input, audio, files,
 * net and clipboard backends, then writes them into the static Gdx fields, so later libGDX calls
 * in the process reach this instance; the getters hand the backend those same objects. Runnables
 * posted through postRunnable are queued for the GL thread, while runOnUiThread goes through a
 * Handler. The runnable queue and the lifecycle listeners are each guarded by synchronizing on
 * their own list.
 */
package com.prilanor.fancykey.particle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidInputFactory;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Builds the libGDX GL view for one ApplicationListener inside an ordinary activity. It plays the
 * part AndroidApplication plays for a full-screen game (the libGDX application the backend
 * classes talk to) without being that activity, so the view can sit among other views.
 */
public class GLViewCreator implements AndroidApplicationBase {

    private final Context context;
    /**
     * Created with no looper argument, so it posts to the thread that constructed this object;
     * that thread needs a Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Filled by postRunnable; the graphics backend moves queued runnables into executedRunnables
     * on the GL thread and runs them there.
     */
    private final Array<Runnable> runnables = new Array<Runnable>();
    private final Array<Runnable> executedRunnables = new Array<Runnable>();
    private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<LifecycleListener>(LifecycleListener.class);
    private ApplicationLogger applicationLogger = new AndroidApplicationLogger();
    /**
     * With the default LOG_INFO (2), log passes (2 >= 2) and error passes (2 >= 1), but debug is
     * dropped (2 < 3) until setLogLevel raises the level.
     */
    private int logLevel = LOG_INFO;

    private ApplicationListener listener;
    private AndroidGraphics graphics;
    private AndroidInput input;
    private AndroidAudio audio;
    private AndroidFiles files;
    private AndroidNet net;
    private AndroidClipboard clipboard;

    public GLViewCreator(Context context) {
        this.context = context;
    }

    /**
     * Loads the libGDX natives, then sets up graphics, input, audio, files and net for the
     * listener the way AndroidApplication.initializeForView does, and returns the GL view. Fails
     * with UnsatisfiedLinkError or a GdxRuntimeException where the natives or GL 2.0 are missing.
     */
    public View createView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // The native library is loaded before any backend object is built, since those backends
        // call into it.
        new SharedLibraryLoader().load("gdx");
        this.listener = listener;
        // A config without a resolution strategy gets FillResolutionStrategy, so the view takes
        // the whole space its parent gives it.
        graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null
                ? new FillResolutionStrategy() : config.resolutionStrategy);
        // Input is built on the graphics view, so graphics must exist first; touches on that view
        // reach the listener's input processor.
        input = AndroidInputFactory.newAndroidInput(this, context, graphics.getView(), config);
        audio = new AndroidAudio(context, config);
        // Internal files resolve from the app's assets and local files from its files directory.
        files = new AndroidFiles(context.getAssets(), context.getFilesDir().getAbsolutePath());
        net = new AndroidNet(this, config);
        clipboard = new AndroidClipboard(context);

        // Set only after every backend exists; each call replaces whatever these static fields
        // held before, so the most recent createView wins process-wide.
        Gdx.app = this;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.net = net;
        // The caller adds this view to its own layout.
        return graphics.getView();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Array<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public Array<Runnable> getExecutedRunnables() {
        return executedRunnables;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // The runnable is always queued on the handler's thread, never run inline, even when the
        // caller is already on that thread.
        handler.post(runnable);
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public AndroidInput getInput() {
        return input;
    }

    @Override
    public SnapshotArray<LifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    @Override
    public Window getApplicationWindow() {
        // Null when the context is not an Activity, so callers must cope with having no window.
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The view shares the activity's window, which keeps its own system UI settings. */
    @Override
    public void useImmersiveMode(boolean use) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    @Override
    public Net getNet() {
        return net;
    }

    @Override
    public void log(String tag, String message) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return applicationLogger;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        // Java heap in use: allocated heap minus its free part.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        // A new wrapper on each call; the same name opens the same private preferences file.
        return new AndroidPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Clipboard getClipboard() {
        return clipboard;
    }

    /** Runs the runnable on the GL thread before the next frame. */
    @Override
    public void postRunnable(Runnable runnable) {
        // Needs createView to have run, since graphics is null before then. requestRendering asks
        // the renderer for a frame, so the queued runnable runs even when no frame was otherwise
        // due.
        synchronized (runnables) {
            runnables.add(runnable);
            graphics.requestRendering();
        }
    }

    /** The view goes with the activity that holds it; there is no application of its own to end. */
    @Override
    public void exit() {
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            // SnapshotArray lets the backend iterate a snapshot while listeners are added or
            // removed.
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            // The true flag compares by identity, so only this exact listener object is removed,
            // not one that merely equals it.
            lifecycleListeners.removeValue(listener, true);
        }
    }
}
