package app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mx.brirarix.R;

/**
 * The login popup: holds the WeChat login button R.id.E0, whose clicks go to the given listener.
 * Showing it dims the window; callers reset the alpha to 1 on dismiss.
 */
public class WallpaperPopup extends PopupWindow {

    public Activity activity;

    public WallpaperPopup(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_login, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        getContentView().findViewById(R.id.E0).setOnClickListener(listener);
        // A background lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setBackgroundAlpha(activity, 0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Sets the alpha of the activity's window, 0 (clear) to 1 (opaque).
     */
    public void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
