/*
 * An ImageView subclass with only the constructor used when inflating from XML, so it behaves as a
 * plain ImageView.
 */
package qc.ibeacon.com.qc.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
