package androidx.core.content;

import android.content.Context;
import android.os.Process;

/** Small replacement of androidx.core's ContextCompat (not served here). */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
