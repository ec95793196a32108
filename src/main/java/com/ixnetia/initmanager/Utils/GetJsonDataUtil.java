/*
 * Reads an entire asset file into a String.
 */
package com.ixnetia.initmanager.Utils;

import android.content.Context;

import java.io.IOException;
import java.util.Scanner;

public class GetJsonDataUtil {

    /** The asset file's text (UTF-8); "" when it cannot be read. */
    public static String getJson(Context context, String fileName) {
        try (Scanner s = new Scanner(context.getAssets().open(fileName), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole text.
            // An empty file gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
