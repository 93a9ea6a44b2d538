/*
 * Races the single-sign-on lookups of several SsoClient instances and reports one outcome to an
 * SsoCallback. create builds clients for three sources and drops any that a factory returns as
 * null. setCallback must come before start, because notifications with no callback are dropped.
 * Each client gets an IndexedLoaderCallback carrying its position, and failures are tallied by
 * index in a shared set. The cancelled flag is only ever set, never cleared, so after a cancel or
 * a first result the instance reports nothing more.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

// Runs all loaders at once: reports the first success, or a failure once every loader has failed
public class ParallelLoader {

    private static final int DEFAULT_CAPACITY = 3;
    private Context context;
    /**
     * Only created clients are kept, so the list may hold fewer than three; its size is the target
     * for the failure count.
     */
    private List<SsoClient> loaders = new ArrayList<>(DEFAULT_CAPACITY);
    private SsoCallback callback;
    /**
     * Indices of loaders that have reported failure; it is a set, so a loader that fails twice
     * counts once.
     */
    private HashSet<Integer> finishedLoaders = new HashSet<>(DEFAULT_CAPACITY);
    private boolean cancelled = false;

    private ParallelLoader(Context context) {
        this.context = context;
    }


    public static ParallelLoader create(Context context) {
        ParallelLoader loader = new ParallelLoader(context);
        loader.addLoader(new LoaderFactory() {
            @Override
            public SsoClient createLoader(Context context) {
                return SsoClient.forSearchbox(context);
            }
        }).addLoader(new LoaderFactory() {
            @Override
            public SsoClient createLoader(Context context) {
                return SsoClient.forAppsearch(context);
            }
        }).addLoader(new LoaderFactory() {
            @Override
            public SsoClient createLoader(Context context) {
                return SsoClient.forTieba(context);
            }
        });

        return loader;
    }


    interface LoaderFactory {
        SsoClient createLoader(Context context);
    }

    private ParallelLoader addLoader(LoaderFactory factory) {
        if (factory != null) {
            SsoClient loader = factory.createLoader(context);
            if (loader != null) {
                loaders.add(loader);
            }
        }
        return this;
    }


    public void setCallback(SsoCallback callback) {
        this.callback = callback;
    }


    public void start() {
        // With no clients at all, failure is reported at once, synchronously.
        if (loaders.size() <= 0) {
            notifyFailure();
        } else {
            for (int i = 0; i < loaders.size(); i++) {
                SsoClient loader = loaders.get(i);
                loader.setResultCallback(new IndexedLoaderCallback(i));
                loader.start();
            }
        }
    }


    public void cancel() {
        // The flag is set first so that callbacks arriving while clients stop are silenced; then
        // every client is cancelled and the list is emptied.
        cancelled = true;
        for (int i = 0; i < loaders.size(); i++) {
            SsoClient loader = loaders.get(i);
            loader.cancel();
        }
        loaders.clear();
    }


    private void notifyFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }


    private void notifySuccess(JSONObject result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }


    class IndexedLoaderCallback implements SsoCallback {
        private int index = -1;

        IndexedLoaderCallback(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject result) {
            // Only the first success reaches the callback; the cancel that follows stops the
            // remaining clients.
            if (!cancelled) {
                notifySuccess(result);
            }
            cancel();
        }

        @Override
        public void onFailure() {
            finishedLoaders.add(index);
            // Example with three loaders: failures from loaders 2 and 0 give a set of size 2,
            // still below 3; when loader 1 fails the size reaches 3 and failure is reported.
            if (finishedLoaders.size() >= loaders.size()) {
                if (!cancelled) {
                    notifyFailure();
                }
                cancel();
            }
        }
    }
}
