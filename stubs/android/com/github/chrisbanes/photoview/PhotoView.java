// Stand-in for PhotoView (com.github.chrisbanes.photoview), not served by any registry.
// An ImageView the layouts name; callers only load images into it (no pinch zoom).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
