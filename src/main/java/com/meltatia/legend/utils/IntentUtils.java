package com.meltatia.legend.utils;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * ACTION_VIEW of the Uri; a null mimeType leaves the type to the Uri.
     */
    public static Intent getViewIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setData and setType each clear the other, so both are set together.
        intent.setDataAndType(uri, mimeType);
        return intent;
    }
}
