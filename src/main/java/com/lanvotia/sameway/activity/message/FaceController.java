/*
 * Declares what an implementer must supply: building a styled span from two strings, and
 * inserting, deleting and sending text.
 */
package com.lanvotia.sameway.activity.message;

import android.text.SpannableStringBuilder;

public interface FaceController {
    public SpannableStringBuilder getFace(String faceString, String emojText);

    public void insert(CharSequence text);

    public void delete();

    void sendCustomFace(CharSequence text);
}
