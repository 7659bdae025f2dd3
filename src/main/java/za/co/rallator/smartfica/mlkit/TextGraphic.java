package za.co.rallator.smartfica.mlkit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.text.Text;

/** Draws one recognised word: a box around it and its text at the box's bottom left. */
public class TextGraphic extends GraphicOverlay.Graphic {

    private static final float TEXT_SIZE = 36.0f;
    private static final float STROKE_WIDTH = 4.0f;

    private final Paint rectPaint;
    private final Paint textPaint;
    private final Text.Element element;

    public TextGraphic(GraphicOverlay overlay, Text.Element element) {
        super(overlay);

        this.element = element;

        rectPaint = new Paint();
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);
        // Redraw the overlay now that we have something to draw.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(element.getBoundingBox());
        canvas.drawRect(rect, rectPaint);
        canvas.drawText(element.getText(), rect.left, rect.bottom, textPaint);
    }
}
