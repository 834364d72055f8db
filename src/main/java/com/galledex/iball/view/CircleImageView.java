/*
 * Draws the view's image as a circle, with an optional ring around it whose width and color come
 * from layout attributes. The constructor sets up the ring's stroke paint. Each onDraw turns the
 * drawable into a bitmap, stretches it to the view's size and fills a circle with it through a
 * clamped shader, then strokes the ring just inside the outer edge.
 */
package com.galledex.iball.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galledex.iball.R;

/**
 * An ImageView that shows its image cut to a circle, with an optional ring (border_width, border_color).
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // Defaults: border width 0 (no ring) and color white.
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
        a.recycle();
        // The ring is a stroke, centred on its circle's radius, and borderWidth pixels wide.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        // Nothing is drawn before the view has a size or an image.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Stretched to the view's full size, so an image of another aspect ratio is distorted
        // rather than cropped; the circle shows its centre.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
        bitmapPaint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The image circle stops borderWidth inside the outer edge, leaving room for the ring.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            // Drawn at radius minus half the width so the stroke covers exactly that band. A
            // 100x80 view with a 4 px border has radius 40: the image fills to 36 and the ring
            // covers 36 to 40.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable gives its own bitmap; nothing is copied.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as colors, report -1; they are rendered at 1x1 at least,
        // and the scaling step then stretches that to the view.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
