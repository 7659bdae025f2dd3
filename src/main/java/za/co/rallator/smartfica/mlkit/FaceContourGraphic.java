package za.co.rallator.smartfica.mlkit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.mlkit.vision.face.Face;

/** Draws the outline of a detected face: an oval inside its bounding box, and the box. */
public class FaceContourGraphic extends GraphicOverlay.Graphic {

    private static final float STROKE_WIDTH = 5.0f;

    private final Paint contourPaint;
    private final Paint boxPaint;
    private volatile Face face;

    public FaceContourGraphic(GraphicOverlay overlay) {
        super(overlay);

        contourPaint = new Paint();
        contourPaint.setColor(Color.GREEN);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(STROKE_WIDTH);

        boxPaint = new Paint();
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(STROKE_WIDTH / 2);
    }

    /**
     * Sets the face to draw and asks the overlay to redraw.
     */
    public void updateFace(Face face) {
        this.face = face;
        postInvalidate();
    }

    /**
     * Nothing is drawn until updateFace has given a face.
     */
    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        if (face == null) {
            return;
        }
        RectF box = new RectF(face.getBoundingBox());
        canvas.drawRect(box, boxPaint);
        canvas.drawOval(box, contourPaint);
    }
}
