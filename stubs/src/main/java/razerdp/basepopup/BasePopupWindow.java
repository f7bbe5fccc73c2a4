/*
 * Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow, not served here), with the members
 * the app's popups call. The content view is made in the constructor from onCreateContentView(), so
 * subclasses can look up their views right after super(...). showPopupWindow() shows the content in
 * a dialog window at the bottom of the Activity and plays the subclass's show animation; touching
 * outside or the back key closes it, as dismiss() does.
 */
package razerdp.basepopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public abstract class BasePopupWindow {

    private final Context context;
    private final View contentView;
    private final Dialog dialog;

    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView.getLayoutParams() != null) {
            dialog.setContentView(contentView, contentView.getLayoutParams());
        } else {
            dialog.setContentView(contentView);
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public abstract View onCreateContentView();

    /** Inflates a layout of the app as the content view, keeping its root layout parameters. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }

    /** Played on the content view each time the popup is shown; none by default. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /**
     * The library plays this before closing; here dismiss() closes the window at once, so the hook
     * is never asked for.
     */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Moves the content vertically, in fractions of its own height (1 = one height below). */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** The window dims the Activity behind it; no blur is drawn either way. */
    public BasePopupWindow setBlurBackgroundEnable(boolean enable) {
        return this;
    }

    public void showPopupWindow() {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            contentView.startAnimation(animation);
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
