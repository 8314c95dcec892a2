/*
 * Builds the loading-more row lazily and only once, from an image resource, a background colour
 * resource and fixed text. The setters must run before the first getLoadingMoreView call, because
 * the built view is cached in loadingMoreView and later setter calls leave it unchanged. With
 * loading more turned off the getter returns null, since nothing else sets the cached view.
 */
package refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The loading-more view that BGARefreshLayout shows under its list: the loading image and a
 * text on the given background colour.
 */
public class RefreshViewHolder {
    public Context context;
    public boolean loadingMoreEnabled;
    public int loadingImageRes;
    /**
     * A colour resource id, not a colour value; getLoadingMoreView resolves it.
     */
    public int backgroundColorRes;
    public View loadingMoreView;

    public RefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public void setLoadingImage(int loadingImageRes) {
        this.loadingImageRes = loadingImageRes;
    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    /**
     * Built on first use from the settings above; null when loading more is off.
     */
    public View getLoadingMoreView() {
        if (loadingMoreEnabled && loadingMoreView == null) {
            // Ten density-independent pixels in pixels; at density 3.0 the padding is 30 px and
            // the image 60 px square.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(0, padding, 0, padding);
            layout.setBackgroundColor(context.getResources().getColor(backgroundColorRes, null));
            ImageView image = new ImageView(context);
            image.setImageResource(loadingImageRes);
            layout.addView(image, new LinearLayout.LayoutParams(2 * padding, 2 * padding));
            TextView text = new TextView(context);
            text.setText("正在加载中...");
            text.setTextColor(0xFF666666);
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            loadingMoreView = layout;
        }
        return loadingMoreView;
    }
}
