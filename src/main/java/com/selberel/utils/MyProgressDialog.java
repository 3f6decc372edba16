/*
 * A non-cancellable dialog whose content is built in code: a vertical, centred layout with the
 * given drawable above the given message.
 */
package com.selberel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载对话框: an image above a text
 */
public class MyProgressDialog extends Dialog {
    public MyProgressDialog(Context context, String text, int imageId) {
        super(context);
        // Neither the back key nor a touch outside closes it, so whoever shows it must also
        // dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp, so it looks smaller on dense screens.
        layout.setPadding(40, 40, 40, 40);
        ImageView image = new ImageView(context);
        image.setImageResource(imageId);
        layout.addView(image);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        setContentView(layout);
    }
}
