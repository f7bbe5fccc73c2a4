/*
 * Stand-in for adlibrary (com.uuch.adlibrary.AnimDialogUtils, not served here), with the members the
 * app calls: shows a view of the app in the middle of a dimmed full-screen dialog over the Activity,
 * with a close icon under it. The view pops in when shown; the animation type, bounciness and speed
 * the app passes are not told apart. While closeable (the default) the close icon, the back key and
 * a tap beside the view close it.
 */
package com.uuch.adlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AnimDialogUtils {

    private final Activity activity;
    private Dialog dialog;
    private LinearLayout content;
    private ImageView closeIcon;

    private AnimDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public static AnimDialogUtils getInstance(Activity activity) {
        return new AnimDialogUtils(activity);
    }

    public AnimDialogUtils initView(View view, int closeIconRes) {
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setClickable(true);
        content.addView(view);
        closeIcon = new ImageView(activity);
        closeIcon.setImageResource(closeIconRes);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(0);
            }
        });
        int gap = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.topMargin = gap;
        content.addView(closeIcon, iconParams);

        FrameLayout screen = new FrameLayout(activity);
        screen.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeIcon.getVisibility() == View.VISIBLE) {
                    dismiss(0);
                }
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(screen);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setDialogCloseable(true);
        return this;
    }

    public void show(int animType, double bounciness, double speed) {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        Animation popIn = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        popIn.setDuration(400);
        popIn.setInterpolator(new OvershootInterpolator());
        content.startAnimation(popIn);
    }

    public void setDialogCloseable(boolean closeable) {
        closeIcon.setVisibility(closeable ? View.VISIBLE : View.GONE);
        dialog.setCancelable(closeable);
    }

    /**
     * The animation type is ignored and the dialog closes at once; adlibrary animates the view
     * out.
     */
    public void dismiss(int animType) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
