/*
 * Permission check that reports success for any arguments without inspecting them.
 */
package br.com.sl7.betmobile.util;

import android.app.Activity;

public class RequestPermission {

    public static boolean validatePermissions(Activity activity, String[] permissions, int requestCode) {
        return true;
    }

}
