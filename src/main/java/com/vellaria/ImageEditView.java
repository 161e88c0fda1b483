/*
 * A view that shows a picture and lets the user drag four corner handles marking a convex
 * quadrilateral over it. The corners are stored as fractions from 0 to 1 of the on-screen image
 * rectangle. draw recomputes that rectangle, places the handle drawables at the corners, and
 * strokes the outline with a dashed guide grid inside it. onTouchEvent feeds a GestureDetector:
 * onDown picks the handle nearest the touch into nearestPoint, then each onScroll moves that
 * corner. onScroll measures against the rectangle cached by draw or setOffsetPoints and undoes any
 * move that stops the shape being convex.
 */
package com.vellaria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.vellaria.transflonow.R;

public class ImageEditView extends ImageView {
    /**
     * Handle drawables in the same order as positionArray; draw sets their bounds and onDown reads
     * those bounds to find the touched handle.
     */
    private Drawable cursors[] = new Drawable[4];
    /**
     * Display density, used to scale handle size, stroke widths and the decode size limit; stays 1
     * until initialize runs.
     */
    private float cachedDPI = 1;

    /**
     * Corners in order 0 to 3, each {x, y} as a fraction of imgRect; the default is the whole
     * image, going top-left, top-right, bottom-right, bottom-left, and the outline is drawn in
     * this order.
     */
    private float positionArray[][] = {{0.0f, 0.0f}, {1f, 0.0f}, {1f, 1f}, {0.0f, 1f}};
    Paint inlinePaint;
    Paint outlinePaint;
    /**
     * One path reused by draw for the outline and each guide line, reset before each use.
     */
    Path p = new Path();
    /**
     * Pixel rectangle of the displayed image, cached by getImageRect and reused by onScroll to
     * turn pixel drags into fractions.
     */
    Rect imgRect;

    GestureDetector gestureHandler;
    /**
     * Index of the handle grabbed by the current gesture, or -1 before any press.
     */
    int nearestPoint = -1;
    /**
     * Set once a drag has actually moved a corner; cleared when a new image is loaded.
     */
    private boolean cornerPointsMoved;

    public ImageEditView(final Context context) {
        super(context);

        initialize(context);

    }

    public ImageEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize(context);

    }

    public ImageEditView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);

    }

    public boolean getCornerPointsMoved()
    {
        return cornerPointsMoved;
    }

    public void setImageFromUrl(String imagePath) {
        // Only the moved flag is reset here; positionArray keeps whatever corners were set before.
        cornerPointsMoved = false;
        if (imagePath == null) {
            this.setImageBitmap(null);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First decode reads only the dimensions into options, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // The starting sample size comes from the sum of the sides against half the
                // maximum heap; for 4000x3000 this is 7000*32 = 224000, far below half of any
                // usual heap, so the ceiling gives 1.
                float bytesPerImage = (options.outHeight + options.outWidth) * 32;
                float maxHeap = Runtime.getRuntime().maxMemory() / 2;
                int sampleSize = (int) Math.ceil(bytesPerImage / maxHeap);
                // Largest allowed side is 2 to the power (9 + density): 2048 at density 2, 4096 at
                // density 3.
                int maxTextureSize = (int) Math.pow(2.0, 9 + this.cachedDPI);
                float sampledBitmapHeight = options.outHeight;
                float sampledBitmapWidth = options.outWidth;
                // Doubles the sample size until both sampled sides fit; a 4000x3000 image at
                // density 2 stops at 2, giving 2000x1500.
                while ((sampledBitmapHeight > maxTextureSize) ||
                        (sampledBitmapWidth > maxTextureSize)) {
                    sampleSize *= 2;
                    sampledBitmapHeight = options.outHeight / sampleSize;
                    sampledBitmapWidth = options.outWidth / sampleSize;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // RGB_565 stores two bytes per pixel and no alpha, halving memory against
                // ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                this.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));

            } catch (Exception ex) {
                // On any failure the previous bitmap stays shown.
                ex.printStackTrace();
                return;
            }
        }
    }

    public void setOffsetPoints(float[][] points) {
        // The caller's array is kept, not copied, so later drags change it in place and
        // getOffsetPoints returns the same live array.
        positionArray = points;
        this.postInvalidate();
        imgRect = getImageRect(true);
    }

    public void setOffsetPoints(float[] points)
    {
        // Needs at least eight values; the third pair becomes corner 3 and the fourth pair becomes
        // corner 2, so the flat input lists the lower corners in the opposite order.
        positionArray = new float[][]{{points[0], points[1]}, {points[2], points[3]}, {points[6], points[7]}, {points[4], points[5]}};
        this.postInvalidate();
        // Refreshes the cached rectangle so the next drag converts pixels with the current layout.
        imgRect = getImageRect(true);
    }

    public float[][] getOffsetPoints() {
        return positionArray;
    }

    /**
     * Called from every constructor; loads handle drawables in corner order and reads the display
     * density.
     */
    public void initialize(final Context context) {
        gestureHandler = new GestureDetector(context, new GestureListener());

        cachedDPI = context.getResources().getDisplayMetrics().density;

        cursors[0] = context.getResources().getDrawable(R.drawable.hand_pointer_transparent_orange_ul);
        cursors[1] = context.getResources().getDrawable(R.drawable.hand_pointer_transparent_orange_ur);
        cursors[2] = context.getResources().getDrawable(R.drawable.hand_pointer_transparent_orange_lr);
        cursors[3] = context.getResources().getDrawable(R.drawable.hand_pointer_transparent_orange_ll);
    }

    /******** ------------------------------------------------------------------------
     * Method: draw
     * Description: draws the image, then the corner cursors, the outline through
     * the corner points and a dashed guide grid inside it.
     */
    @Override
    public void draw(Canvas canvas) {

        // Paints are created on first draw, with widths scaled by density.
        if (inlinePaint == null) {
            inlinePaint = new Paint();
            inlinePaint.setColor(0xFFDF7129);
            inlinePaint.setStrokeWidth(1f * cachedDPI);
            inlinePaint.setStyle(Paint.Style.STROKE);
            inlinePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        }
        if (outlinePaint == null) {
            outlinePaint = new Paint();
            outlinePaint.setColor(0xFFDF7129);
            outlinePaint.setStrokeWidth(2f * cachedDPI);
            outlinePaint.setStyle(Paint.Style.STROKE);
        }
        // The image is drawn first so handles and lines lie on top.
        super.draw(canvas);
        p.reset();
        int index = 0;

        // The rectangle is computed again on every draw, so a new image or layout is followed;
        // drags use the one cached here.
        Rect imgRect = getImageRect(true);

        for (Drawable cursor : cursors) {
            // Each handle is a 44 by 48 dp box anchored at its corner. Corners 1 and 2 shift it
            // left by its width and corners 2 and 3 shift it up by its height, so every box sits
            // inside the shape. At density 2, with imgRect.left 10, width 400 and corner 1 at x
            // 1.0, the box spans x from 322 to 410.
            Rect hot = new Rect();
            hot.set(
                    (int) (imgRect.left + (positionArray[index][0] * imgRect.width()) - ((index == 1 || index == 2) ? 44 * cachedDPI : 0.0f)),
                    (int) (imgRect.top + (positionArray[index][1] * imgRect.height()) - ((index == 2 || index == 3) ? 48 * cachedDPI : 0.0f)),
                    (int) (imgRect.left + (positionArray[index][0] * imgRect.width()) + (44 * cachedDPI) - ((index == 1 || index == 2) ? 44 * cachedDPI : 0.0f)),
                    (int) (imgRect.top + (positionArray[index][1] * imgRect.height()) + (48 * cachedDPI) - ((index == 2 || index == 3) ? 48 * cachedDPI : 0.0f)));
            if (index == 0) {
                p.moveTo(imgRect.left + (positionArray[index][0] * imgRect.width()), imgRect.top + (positionArray[index][1] * imgRect.height()));
            } else {
                p.lineTo(imgRect.left + (positionArray[index][0] * imgRect.width()), imgRect.top + (positionArray[index][1] * imgRect.height()));
            }

            cursor.setBounds(hot);
            cursor.draw(canvas);
            index++;
        }
        // Closing the path draws the fourth edge, from corner 3 back to corner 0.
        p.close();
        canvas.drawPath(p, outlinePaint);

        // Three dashed lines join points at 1/4, 1/2 and 3/4 along the top edge (0 to 1) with the
        // matching points on the bottom edge (3 to 2); with default corners the first is vertical
        // at left + 0.25 * width.
        p.reset();
        p.moveTo(imgRect.left + (positionArray[0][0] + ((positionArray[1][0] - positionArray[0][0]) / 4)) * imgRect.width(),
                imgRect.top + (positionArray[0][1] + ((positionArray[1][1] - positionArray[0][1]) / 4)) * imgRect.height());
        p.lineTo(imgRect.left + (positionArray[3][0] + ((positionArray[2][0] - positionArray[3][0]) / 4)) * imgRect.width(),
                imgRect.top + (positionArray[3][1] + ((positionArray[2][1] - positionArray[3][1]) / 4)) * imgRect.height());
        canvas.drawPath(p, inlinePaint);

        p.reset();
        p.moveTo(imgRect.left + (positionArray[0][0] + ((positionArray[1][0] - positionArray[0][0]) / 2)) * imgRect.width(),
                imgRect.top + (positionArray[0][1] + ((positionArray[1][1] - positionArray[0][1]) / 2)) * imgRect.height());
        p.lineTo(imgRect.left + (positionArray[3][0] + ((positionArray[2][0] - positionArray[3][0]) / 2)) * imgRect.width(),
                imgRect.top + (positionArray[3][1] + ((positionArray[2][1] - positionArray[3][1]) / 2)) * imgRect.height());
        canvas.drawPath(p, inlinePaint);

        p.reset();
        p.moveTo(imgRect.left + (positionArray[0][0] + (((positionArray[1][0] - positionArray[0][0]) / 4) * 3)) * imgRect.width(),
                imgRect.top + (positionArray[0][1] + (((positionArray[1][1] - positionArray[0][1]) / 4) * 3)) * imgRect.height());
        p.lineTo(imgRect.left + (positionArray[3][0] + (((positionArray[2][0] - positionArray[3][0]) / 4) * 3)) * imgRect.width(),
                imgRect.top + (positionArray[3][1] + (((positionArray[2][1] - positionArray[3][1]) / 4) * 3)) * imgRect.height());
        canvas.drawPath(p, inlinePaint);

        // Three more dashed lines join the same fractions along the left edge (0 to 3) with the
        // right edge (1 to 2).
        p.reset();
        p.moveTo(imgRect.left + (positionArray[0][0] + ((positionArray[3][0] - positionArray[0][0]) / 4)) * imgRect.width(),
                imgRect.top + (positionArray[0][1] + ((positionArray[3][1] - positionArray[0][1]) / 4)) * imgRect.height());
        p.lineTo(imgRect.left + (positionArray[1][0] + ((positionArray[2][0] - positionArray[1][0]) / 4)) * imgRect.width(),
                imgRect.top + (positionArray[1][1] + ((positionArray[2][1] - positionArray[1][1]) / 4)) * imgRect.height());
        canvas.drawPath(p, inlinePaint);

        p.reset();
        p.moveTo(imgRect.left + (positionArray[0][0] + ((positionArray[3][0] - positionArray[0][0]) / 2)) * imgRect.width(),
                imgRect.top + (positionArray[0][1] + ((positionArray[3][1] - positionArray[0][1]) / 2)) * imgRect.height());
        p.lineTo(imgRect.left + (positionArray[1][0] + ((positionArray[2][0] - positionArray[1][0]) / 2)) * imgRect.width(),
                imgRect.top + (positionArray[1][1] + ((positionArray[2][1] - positionArray[1][1]) / 2)) * imgRect.height());
        canvas.drawPath(p, inlinePaint);

        p.reset();
        p.moveTo(imgRect.left + (positionArray[0][0] + (((positionArray[3][0] - positionArray[0][0]) / 4) * 3)) * imgRect.width(),
                imgRect.top + (positionArray[0][1] + (((positionArray[3][1] - positionArray[0][1]) / 4) * 3)) * imgRect.height());
        p.lineTo(imgRect.left + (positionArray[1][0] + (((positionArray[2][0] - positionArray[1][0]) / 4) * 3)) * imgRect.width(),
                imgRect.top + (positionArray[1][1] + (((positionArray[2][1] - positionArray[1][1]) / 4) * 3)) * imgRect.height());
        canvas.drawPath(p, inlinePaint);

    }

    /**
     * Returns the cached rectangle unless forced; with no drawable or in the layout editor it
     * returns an empty rectangle without caching it.
     */
    private Rect getImageRect(boolean forceRecalc) {
        if (imgRect != null && !forceRecalc) {
            return imgRect;
        } else if (isInEditMode() || this.getDrawable() == null) {
            return new Rect(0, 0, 0, 0);
        }

        imgRect = new Rect();
        Matrix imageMatrix = this.getImageMatrix();
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);
        // Uses the image matrix translation (entries 2 and 5) plus padding, and applies the x
        // scale (entry 0) to both width and height. With scale 0.5, translation (20, 100), no
        // padding and an 800x600 image this gives (20, 100, 420, 400).
        imgRect.set(((int) matrixValues[2]) + this.getPaddingLeft(),
                ((int) matrixValues[5]) + this.getPaddingTop(),
                ((int) (matrixValues[2] + this.getPaddingLeft() + (matrixValues[0] * this.getDrawable().getIntrinsicWidth()))),
                ((int) (matrixValues[5] + this.getPaddingTop() + (matrixValues[0] * this.getDrawable().getIntrinsicHeight()))));
        return imgRect;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureHandler.onTouchEvent(event);
        // Returning true keeps this view receiving the whole gesture, so scroll events follow the
        // press.
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e) {
            double minDis = Double.MAX_VALUE;
            double newDis;
            nearestPoint = -1;
            int index = 0;
            for (Drawable cursor : cursors) {
                // Distance is measured to the centre of each 44 by 48 dp handle box, not to the
                // corner point; on ties the lower index is kept because the test is strict.
                float x = cursor.getBounds().left + (22 * cachedDPI);
                float y = cursor.getBounds().top + (24 * cachedDPI);
                newDis = Math.sqrt(Math.pow(x - e.getX(), 2.0) + Math.pow(y - e.getY(), 2.0));
                if (newDis < minDis) {
                    minDis = newDis;
                    nearestPoint = index;
                }
                index++;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Uses the cached rectangle, so pixel-to-fraction conversion matches the last draw or
            // setOffsetPoints.
            Rect r = getImageRect(false);
            if (nearestPoint != -1) {
                float backupX = positionArray[nearestPoint][0];
                float backupY = positionArray[nearestPoint][1];
                // distanceX and distanceY are the previous position minus the new one, so
                // subtracting moves the corner with the finger; with width 400, a 20 px move right
                // adds 0.05.
                positionArray[nearestPoint][0] -= distanceX / r.width();
                positionArray[nearestPoint][1] -= distanceY / r.height();
                // Clamps keep each coordinate within the image, 0 to 1.
                if (positionArray[nearestPoint][0] > 1.0f) {
                    positionArray[nearestPoint][0] = 1.0f;
                }
                if (positionArray[nearestPoint][0] < 0.0f) {
                    positionArray[nearestPoint][0] = 0.0f;
                }
                if (positionArray[nearestPoint][1] > 1.0f) {
                    positionArray[nearestPoint][1] = 1.0f;
                }
                if (positionArray[nearestPoint][1] < 0.0f) {
                    positionArray[nearestPoint][1] = 0.0f;
                }
                // The test runs on fractions; scaling to pixels does not change whether the
                // diagonals cross.
                if (!isConvexQuadrilateral(r)) {
                    // A rejected move restores the corner, so the shape only changes through
                    // convex states.
                    positionArray[nearestPoint][0] = backupX;
                    positionArray[nearestPoint][1] = backupY;
                    return false;
                }
                cornerPointsMoved = true;
                invalidate();
            }

            return true;
        }

        private boolean onSegment(PointF p, PointF q, PointF r) {
            // Called only for collinear points, where lying inside the bounding box of p and r
            // means q is on the segment.
            if (q.x <= Math.max(p.x, r.x) && q.x >= Math.min(p.x, r.x) &&
                    q.y <= Math.max(p.y, r.y) && q.y >= Math.min(p.y, r.y))
                return true;

            return false;
        }

        private int orientation(PointF p, PointF q, PointF r){
            float val = (q.y - p.y) * (r.x - q.x) -
                    (q.x - p.x) * (r.y - q.y);

            if (val == 0) return 0;  // collinear

            return (val > 0)? 1: 2; // clock or counterclock wise
        }

        private boolean doIntersect(PointF p1, PointF q1, PointF p2, PointF q2)
        {
            int o1 = orientation(p1, q1, p2);
            int o2 = orientation(p1, q1, q2);
            int o3 = orientation(p2, q2, p1);
            int o4 = orientation(p2, q2, q1);

            // General case: each segment's endpoints lie on opposite sides of the other's line.
            if (o1 != o2 && o3 != o4)
                return true;

            // Collinear cases count touching as crossing, so a corner lying exactly on the other
            // diagonal is still accepted.
            if (o1 == 0 && onSegment(p1, p2, q1)) return true;

            if (o2 == 0 && onSegment(p1, q2, q1)) return true;

            if (o3 == 0 && onSegment(p2, p1, q2)) return true;

            if (o4 == 0 && onSegment(p2, q1, q2)) return true;

            return false;
        }
        // The four corner points form a convex quadrilateral when its two diagonals intersect
        private boolean isConvexQuadrilateral(Rect r)
        {
            // Tests diagonal 0 to 2 against diagonal 1 to 3. With default corners they cross at
            // (0.5, 0.5). Moving corner 2 to (0.2, 0.2) leaves both ends of diagonal 0 to 2 below
            // the line x + y = 1, so the move is rejected.
            return doIntersect(new PointF(positionArray[0][0], positionArray[0][1]),new PointF(positionArray[2][0], positionArray[2][1]),new PointF(positionArray[1][0], positionArray[1][1]),new PointF(positionArray[3][0], positionArray[3][1]));
        }
    }
}
