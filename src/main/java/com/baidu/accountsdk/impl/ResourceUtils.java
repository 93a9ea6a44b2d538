/*
 * Each lookup asks the host app's resources for a name of a given type through getIdentifier,
 * which returns 0 when the name is absent. The SDK's resources must therefore be packaged into the
 * host app under these names.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package, so the SDK needs no R of its own.
 */
public class ResourceUtils {
    private static int get(Context context, String name, String type) {
        // 0 is never a valid resource id, so a caller can test for it to detect a missing
        // resource.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    /** A style, e.g. bdp_dialog_style. */
    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }
}
