package ctrip.business.pic.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture of a CTImageEditView and what is drawn on it: doodle and mosaic strokes, the clip
 * frame, and where the picture lies in the view (its frame). Strokes and the clip frame are kept
 * in the picture's own pixels, so they follow the picture when the view changes size.
 */
public class CTImageEditHelper {

    /** A doodle or mosaic line, in picture pixels. */
    static class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private Bitmap image;
    private Bitmap mosaicImage;
    private final RectF frame = new RectF();
    private RectF clip;
    private Float clipRatio;
    final List<Stroke> doodles = new ArrayList<>();
    final List<Stroke> mosaics = new ArrayList<>();

    public RectF getFrame() {
        return frame;
    }

    Bitmap getImage() {
        return image;
    }

    RectF getClip() {
        return clip;
    }

    void setImage(Bitmap bitmap) {
        image = bitmap;
        mosaicImage = null;
        doodles.clear();
        mosaics.clear();
        clip = null;
    }

    /**
     * Fits the picture, whole and centred, into the view's area less the given insets.
     */
    void layout(float left, float top, float right, float bottom) {
        if (image == null || right <= left || bottom <= top) {
            frame.setEmpty();
            return;
        }
        float scale = Math.min((right - left) / image.getWidth(), (bottom - top) / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        float l = left + (right - left - w) / 2f;
        float t = top + (bottom - top - h) / 2f;
        frame.set(l, t, l + w, t + h);
    }

    /** View pixels per picture pixel. */
    float getScale() {
        return image == null || frame.isEmpty() ? 1f : frame.width() / image.getWidth();
    }

    float toImageX(float viewX) {
        return (viewX - frame.left) / getScale();
    }

    float toImageY(float viewY) {
        return (viewY - frame.top) / getScale();
    }

    void setClipRatio(Float ratio) {
        clipRatio = ratio;
    }

    /**
     * The largest centred frame of the clip ratio (or the whole picture when there is none).
     */
    void resetClip() {
        if (image == null) {
            return;
        }
        float w = image.getWidth();
        float h = image.getHeight();
        if (clipRatio != null && clipRatio > 0) {
            if (w / h > clipRatio) {
                w = h * clipRatio;
            } else {
                h = w / clipRatio;
            }
        }
        float l = (image.getWidth() - w) / 2f;
        float t = (image.getHeight() - h) / 2f;
        clip = new RectF(l, t, l + w, t + h);
    }

    void cancelClip() {
        clip = null;
    }

    /**
     * Moves the clip frame by dx, dy picture pixels, kept inside the picture.
     */
    void moveClip(float dx, float dy) {
        if (clip == null || image == null) {
            return;
        }
        dx = Math.max(-clip.left, Math.min(dx, image.getWidth() - clip.right));
        dy = Math.max(-clip.top, Math.min(dy, image.getHeight() - clip.bottom));
        clip.offset(dx, dy);
    }

    /**
     * Drags the clip frame's bottom-right corner to x, y (picture pixels), holding the clip ratio
     * when there is one; the frame stays inside the picture and at least minSize wide and high.
     */
    void resizeClip(float x, float y, float minSize) {
        if (clip == null || image == null) {
            return;
        }
        float w = Math.max(minSize, Math.min(x, image.getWidth()) - clip.left);
        float h = Math.max(minSize, Math.min(y, image.getHeight()) - clip.top);
        if (clipRatio != null && clipRatio > 0) {
            h = w / clipRatio;
            if (clip.top + h > image.getHeight()) {
                h = image.getHeight() - clip.top;
                w = h * clipRatio;
            }
        }
        clip.right = clip.left + w;
        clip.bottom = clip.top + h;
    }

    /**
     * Makes the clipped part, strokes included, the new picture.
     */
    void doClip() {
        if (image == null || clip == null) {
            return;
        }
        Bitmap drawn = render();
        int l = Math.max(0, Math.round(clip.left));
        int t = Math.max(0, Math.round(clip.top));
        int w = Math.max(1, Math.min(drawn.getWidth() - l, Math.round(clip.width())));
        int h = Math.max(1, Math.min(drawn.getHeight() - t, Math.round(clip.height())));
        setImage(Bitmap.createBitmap(drawn, l, t, w, h));
    }

    /**
     * Turns the picture, strokes included, a quarter turn clockwise.
     */
    void rotate() {
        if (image == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap drawn = render();
        setImage(Bitmap.createBitmap(drawn, 0, 0, drawn.getWidth(), drawn.getHeight(), matrix, true));
    }

    Stroke startStroke(boolean mosaic, int color, float width) {
        Stroke stroke = new Stroke(color, width);
        (mosaic ? mosaics : doodles).add(stroke);
        return stroke;
    }

    /**
     * Draws the strokes over the picture, in picture pixels.
     */
    void drawStrokes(Canvas canvas) {
        if (!mosaics.isEmpty()) {
            if (mosaicImage == null) {
                // A copy with square blocks of about 1/48 of the longer side.
                int block = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 48);
                Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / block), Math.max(1, image.getHeight() / block), false);
                mosaicImage = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
            }
            Paint paint = newStrokePaint(0);
            paint.setShader(new BitmapShader(mosaicImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            for (Stroke stroke : mosaics) {
                paint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, paint);
            }
        }
        for (Stroke stroke : doodles) {
            Paint paint = newStrokePaint(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
    }

    static Paint newStrokePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        return paint;
    }

    /**
     * A new bitmap of the picture with its strokes, at the picture's size.
     */
    Bitmap render() {
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(out));
        return out;
    }
}
