/*
 * Single-method callback that receives the EditText when send is triggered.
 */
package com.garrator.sugermarry.views.chat;

import android.widget.EditText;

public interface SendCallback {
    void send(EditText editText);
}
