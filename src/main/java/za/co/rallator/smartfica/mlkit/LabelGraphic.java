/*
 * Draws text labels over the overlay, each on a dark translucent box. draw starts a quarter of the
 * way into the overlay and passes each label to drawTextWithBackground, moving up one line per
 * label.
 */
package za.co.rallator.smartfica.mlkit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.List;

/** Draws the given labels as text over a translucent background. */
public class LabelGraphic extends GraphicOverlay.Graphic {

    private final Paint textPaint;
    private final Paint bgPaint;
    private List<String> labels;
    private final GraphicOverlay overlay;

    public LabelGraphic(GraphicOverlay overlay, List<String> labels) {
        super(overlay);
        this.overlay = overlay;
        this.labels = labels;
        final int primaryTextColor = Color.WHITE;

        textPaint = new Paint();
        textPaint.setColor(primaryTextColor);
        textPaint.setTextSize(60.0f);

        bgPaint = new Paint();
        int bgColor = Color.BLACK;
        bgPaint.setColor(bgColor);
        // Alpha 50 of 255 keeps the black box mostly see-through, so the image below still shows.
        bgPaint.setAlpha(50);
    }

    private void drawTextWithBackground(String text, float xCoord, float yCoord, TextPaint textPaint, Paint bgPaint, Canvas canvas) {

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Font metrics top is negative and bottom positive relative to the baseline, so the box
        // spans the glyph height around yCoord and is as wide as the measured text.
        Rect bgRectDown = new Rect((int) xCoord, (int) (yCoord + fontMetrics.top), (int) (xCoord + (textPaint.measureText(text))), (int) (yCoord + fontMetrics.bottom));
        canvas.drawRect(bgRectDown, bgPaint);
        canvas.drawText(text, xCoord, yCoord, this.textPaint);
    }

    /**
     * Draws each label, moving upwards one line at a time.
     */
    @Override
    public synchronized void draw(Canvas canvas) {

        float xCoord = (overlay.getWidth() / 4f);
        float yCoord = (overlay.getHeight() / 4f);
        for (String label: labels) {
            TextPaint textPaintBlack = new TextPaint(textPaint);
            drawTextWithBackground(label, xCoord, yCoord, textPaintBlack, bgPaint, canvas);
            // With text size 60 each next label sits 62 pixels higher, so the labels climb from
            // the quarter-height point toward the top edge.
            yCoord = yCoord - textPaint.getTextSize() - 2;
        }
    }

}
