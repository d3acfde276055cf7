package jp.co.fenrator.smartplate.common.mitem;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales its image to the view width, anchored at the top left.
 */
public class TopCenterImageView extends ImageView {
    
    public TopCenterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        Matrix matrix = getImageMatrix();
        // Scaling is by width only, so height follows the same factor; e.g. a 200 px drawable in a
        // 600 px view gives 3.0, and any overflow is cropped at the bottom. getWidth() is the
        // previous size here, since super.setFrame has not been called yet, so the new width r - l is used.
        float scaleFactor = ((float) (r - l)) / getDrawable().getIntrinsicWidth();
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
