package com.mx.brirarix.adapter;

import android.content.Context;

import java.util.List;

/**
 * A WallAdapter under the name its screen uses.
 */
public class EmojiAdapter extends WallAdapter {
    public EmojiAdapter(Context context, List<String> urls) {
        super(context, urls);
    }
}
