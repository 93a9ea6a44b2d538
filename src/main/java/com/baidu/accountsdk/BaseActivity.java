/*
 * Gives every SDK screen a window with no title bar.
 */
package com.baidu.accountsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The base of the SDK's screens: a plain Activity without a window title, since each screen draws
 * its own title bar.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // super.onCreate and of the subclass's own setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
