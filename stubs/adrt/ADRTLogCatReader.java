/*
 * Stand-in for the IDE's log reader, which the IDE (a host program that isn't here) provides.
 * It reads nothing; it only lets MainActivity's call run.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String idePackage) {
    }
}
