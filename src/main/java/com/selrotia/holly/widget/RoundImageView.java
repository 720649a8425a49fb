/*
 * Draws its drawable as a centred circle cut from the middle of the bitmap, with up to two ring
 * borders around it, and never calls super.onDraw. The XML constructors read the border width and
 * colours from the roundedimageview styleable. The context-only constructor leaves the width and
 * both colours at 0, and a colour of 0 counts as set. onDraw sizes the circle from the smaller
 * cached side minus room for the borders and strokes the borders. It then centre-crops and scales
 * a copy of the bitmap to the diameter and masks it to a circle. Non-bitmap drawables get only
 * borders, and nine-patch drawables draw nothing.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.selrotia.holly.R;

public class RoundImageView extends NetworkImageView
{
    private Context context;

    private int borderWidth = 0;

    /**
     * A colour of -1 marks a border as unset. Because -1 is opaque white as ARGB, a white border
     * is treated as absent.
     */
    private int unsetColor = -1;
    private int borderOutsideColor = 0;
    private int borderInsideColor = 0;

    /**
     * These are cached on the first draw with a nonzero size and never refreshed, so later size
     * changes keep the first values.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public RoundImageView(Context context)
    {
        super(context);
        this.context = context;
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomAttributes(attrs);
    }

    private void setCustomAttributes(AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        // Indices 0, 1 and 2 are read by position, so they follow the attribute order of the
        // roundedimageview styleable.
        borderWidth = a.getDimensionPixelSize(0, 0);
        borderOutsideColor = a.getColor(1, unsetColor);
        borderInsideColor = a.getColor(2, unsetColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();

        if (drawable == null)
        {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0)
        {
            return;
        }

        this.measure(0, 0);
        if (drawable.getClass() != NinePatchDrawable.class)
        {
            // Drawables that are not a BitmapDrawable give null here, so only the borders below
            // are drawn.
            Bitmap b = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;

            Bitmap bitmap = b != null ? b.copy(Bitmap.Config.ARGB_8888, true) : null;
            if (viewWidth == 0)
            {
                viewWidth = getWidth();
            }
            if (viewHeight == 0)
            {
                viewHeight = getHeight();
            }

            int pureRadius = 0;

            // With both borders, the image radius leaves room for two strokes. For a 100x120 view
            // with border 4: pureRadius = 50 - 8 = 42. The inner ring sits at radius 44 and covers
            // 42 to 46. The outer ring sits at 48 and covers 46 to 50, reaching the edge.
            if (borderInsideColor != unsetColor && borderOutsideColor != unsetColor)
            {
                if (viewWidth < viewHeight)
                {
                    pureRadius = (viewWidth / 2) - borderWidth * 2;
                }
                else
                {
                    pureRadius = (viewHeight / 2) - borderWidth * 2;
                }

                drawCircleBorder(canvas, pureRadius + borderWidth / 2, borderInsideColor); //draw inside border
                drawCircleBorder(canvas, pureRadius + borderWidth + borderWidth / 2, borderOutsideColor); //draw outside border

            }
            else if (borderInsideColor != unsetColor && borderOutsideColor == unsetColor)
            {
                if (viewWidth < viewHeight)
                {
                    pureRadius = (viewWidth / 2) - borderWidth;
                }
                else
                {
                    pureRadius = (viewHeight / 2) - borderWidth;
                }

                drawCircleBorder(canvas, pureRadius + borderWidth / 2, borderInsideColor); //draw inside border

            }
            else if (borderInsideColor == unsetColor && borderOutsideColor != unsetColor)
            {
                if (viewWidth < viewHeight)
                {
                    pureRadius = (viewWidth / 2) - borderWidth;
                }
                else
                {
                    pureRadius = (viewHeight / 2) - borderWidth;

                }

                drawCircleBorder(canvas, pureRadius + borderWidth / 2, borderOutsideColor); //draw outside border
            }
            else
            {
                // With no border, the circle fills the smaller side.
                if (viewWidth < viewHeight)
                {
                    pureRadius = viewWidth / 2;
                }
                else
                {
                    pureRadius = viewHeight / 2;
                }

            }

            if (bitmap != null)
            {
                int diameter = pureRadius * 2;

                int dwidth = bitmap.getWidth();
                int dheight = bitmap.getHeight();

                // Crops the bitmap to a centred square. For example, a 200x300 bitmap keeps rows
                // 50 to 249 as a 200x200 square.
                if (dheight > dwidth)
                {
                    bitmap = Bitmap.createBitmap(bitmap, 0, (dheight - dwidth) / 2, dwidth, dwidth);
                }
                else if (dheight < dwidth)
                {
                    bitmap = Bitmap.createBitmap(bitmap, (dwidth - dheight) / 2, 0, dheight, dheight);
                }

                // Scales the square to the diameter, for example 84x84 when pureRadius is 42.
                if (bitmap.getWidth() != diameter || bitmap.getHeight() != diameter)
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, diameter, diameter, true);
                }

                Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(circleBitmap);

                Paint paint = new Paint();
                Rect circleRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                c.drawARGB(0, 0, 0, 0);
                // Draws an opaque circle mask with the default paint. SRC_IN then keeps the
                // bitmap's pixels only inside that circle and leaves the corners transparent.
                c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                c.drawBitmap(bitmap, circleRect, circleRect, paint);

                // The offset centres the circle. In a 100x120 view with pureRadius 42, the
                // top-left corner is at (8, 18).
                canvas.drawBitmap(circleBitmap, (viewWidth / 2) - pureRadius, (viewHeight / 2) - pureRadius, null);
            }
        }
    }
    /**
     * This does not invalidate the view, so the colour shows on the next draw. Passing -1 removes
     * the outer ring.
     */
    public void setBorderOutsideColor(int color)
    {
        borderOutsideColor = color;
    }

    /**
     * Strokes a ring of borderWidth centred on the given radius, around the centre of the cached
     * size.
     */
    private void drawCircleBorder(Canvas canvas, int radius, int color)
    {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(color);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }
}
