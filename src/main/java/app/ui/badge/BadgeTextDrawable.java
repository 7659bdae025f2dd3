/*
 * Draws a shape with text centered in it, sized to the text plus padding but never below minWidth
 * or minHeight. getHorizontalAdjustment shifts the drawable sideways so it stays inside
 * badgeBounds. onBoundsChange rebuilds the bottom edge of the shape through createShapeAppearance,
 * giving that edge an offset opposite to the shift and bounded by the shape's width. Drawing
 * applies scaling about a pivot, the sideways shift and an upward offset tied to cornerSize, then
 * paints the shape and the text.
 */
package app.ui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import androidx.appcompat.widget.k2_2;

import com.google.android.material.internal.d0_2;
import com.google.android.material.internal.e0_2;

import app.shape.AbsoluteCornerSize;
import app.shape.ShapeAppearanceModel;
import app.shape.ShapeDrawable;
import app.shape.ShapeOffset;

public final class BadgeTextDrawable extends ShapeDrawable implements d0_2 {
    /**
     * Area the drawable is kept inside horizontally; getHorizontalAdjustment reads it.
     */
    public final Rect badgeBounds;
    public int cornerSize;
    public final Context context;
    public final Paint.FontMetrics fontMetrics;
    public int horizontalInset;
    public int horizontalOffset;
    public int horizontalPadding;
    public final k2_2 textSizeCallback;

    public CharSequence text;
    public final e0_2 textHelper;
    /**
     * Scale factors that draw applies about a point horizontally centered and pivotY of the way
     * down the bounds.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float pivotY = 0.5F;
    /**
     * Text alpha from 0 to 1; draw multiplies it by 255 when it applies it.
     */
    public float alpha = 1.0F;
    public int minWidth;
    public int minHeight;

    public BadgeTextDrawable(Context context, int defStyleRes) {
        super(context, null, 0, defStyleRes);
        this.fontMetrics = new Paint.FontMetrics();
        e0_2 helper = new e0_2(this);
        this.textHelper = helper;
        this.textSizeCallback = new k2_2(this, 2);
        this.badgeBounds = new Rect();
        this.context = context;
        // The text paint gets the screen density and centered alignment, so the x passed to
        // drawText is the middle of the text.
        helper.a.density = context.getResources().getDisplayMetrics().density;
        helper.a.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public final void draw(Canvas canvas) {
        // save and restore keep the scale and translate below from carrying over to later drawing
        // on the canvas.
        canvas.save();
        float horizontalAdjustment = getHorizontalAdjustment();
        double corner = (double) this.cornerSize;
        double sqrt = Math.sqrt(2.0d);
        Double.isNaN(corner);
        double corner2 = (double) this.cornerSize;
        Double.isNaN(corner2);
        // Works out to -(sqrt(2) - 1) times cornerSize, an upward shift; cornerSize 10 gives about
        // -4.14 px.
        float verticalOffset = (float) (-((sqrt * corner) - corner2));
        canvas.scale(this.scaleX, this.scaleY, getBounds().left + (((float) getBounds().width()) * 0.5f), getBounds().top + (((float) getBounds().height()) * this.pivotY));
        canvas.translate(horizontalAdjustment, verticalOffset);
        super.draw(canvas);
        if (this.text != null) {
            Rect bounds = getBounds();
            float centerY = (float) bounds.centerY();
            e0_2 helper = this.textHelper;
            TextPaint textPaint = helper.a;
            Paint.FontMetrics fontMetrics2 = this.fontMetrics;
            textPaint.getFontMetrics(fontMetrics2);
            // ascent is negative, so this puts the text's vertical middle on the bounds' center;
            // ascent -20 and descent 5 at centerY 50 give a baseline of 57.
            int baseline = (int) (centerY - ((fontMetrics2.descent + fontMetrics2.ascent) / 2.0f));
            if (helper.f != null) {
                textPaint.drawableState = getState();
                helper.f.updateTextPaint(this.context, helper.a, helper.b);
                // Alpha is set only on this path, after the paint has been updated from the
                // current drawable state.
                textPaint.setAlpha((int) (this.alpha * 255.0f));
            }
            CharSequence charSequence = this.text;
            canvas.drawText(charSequence, 0, charSequence.length(), (float) bounds.centerX(), (float) baseline, textPaint);
        }
        canvas.restore();
    }

    @Override
    public final int getIntrinsicHeight() {
        // Height is the text size in pixels or minHeight, whichever is larger.
        return (int) Math.max(this.textHelper.a.getTextSize(), (float) this.minHeight);
    }

    @Override
    public final int getIntrinsicWidth() {
        float textWidth;
        float padding = (float) (this.horizontalPadding * 2);
        CharSequence charSequence = this.text;
        if (charSequence == null) {
            textWidth = 0.0f;
        } else {
            textWidth = this.textHelper.a(charSequence.toString());
        }
        // Padding counts on both sides; horizontalPadding 8, a text width of 20 and minWidth 40
        // give max(36, 40) = 40.
        return (int) Math.max(padding + textWidth, (float) this.minWidth);
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        ShapeAppearanceModel shapeAppearanceModel = drawableState.shapeAppearanceModel;
        shapeAppearanceModel.getClass();
        // The current model is copied first, so only the bottom edge set next changes.
        ShapeAppearanceModel builder = new ShapeAppearanceModel(shapeAppearanceModel);
        // The bottom edge is rebuilt from the new bounds, so its offset follows the bounds' width
        // and the current shift.
        builder.bottomEdge = createShapeAppearance();
        setShapeAppearanceModel(new ShapeAppearanceModel(builder, false));
    }

    public final float getHorizontalAdjustment() {
        int offset;
        Rect rect = this.badgeBounds;
        // If the drawable sticks out past badgeBounds on the right, the negative overhang is
        // returned to move it left; badgeBounds.right 100, bounds.right 110 and zero offsets give
        // -10.
        if (rect.right - getBounds().right - this.horizontalOffset - this.horizontalInset < 0) {
            offset = rect.right - getBounds().right - this.horizontalOffset - this.horizontalInset;
        } else {
            // Otherwise, a drawable sticking out past the left edge gets a positive value that
            // moves it right, and one already inside gets 0.
            if (rect.left - getBounds().left - this.horizontalOffset + this.horizontalInset <= 0) {
                return 0.0f;
            }
            offset = rect.left - getBounds().left - this.horizontalOffset + this.horizontalInset;
        }
        return (float) offset;
    }

    public final ShapeOffset createShapeAppearance() {
        float horizontalAdjustment = -getHorizontalAdjustment();
        double width = (double) getBounds().width();
        double corner = (double) this.cornerSize;
        double sqrt = Math.sqrt(2.0d);
        Double.isNaN(corner);
        Double.isNaN(width);
        // Largest offset the edge may take in either direction; width 60 and cornerSize 10 give
        // (60 - 14.14) / 2, about 22.93, and the negated shift is clamped to that range.
        float maxOffset = (float) (width - (sqrt * corner)) / 2.0f;
        return new ShapeOffset(new AbsoluteCornerSize((float) this.cornerSize), Math.min(Math.max(horizontalAdjustment, -maxOffset), maxOffset));
    }
}
