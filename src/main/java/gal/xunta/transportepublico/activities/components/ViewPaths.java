/*
 * Draws dashed white connector lines from five action views to a preview view, all measured inside
 * a shared container. A caller passes the views to init, which reads their global visible
 * rectangles and shifts them so the container's visible top-left becomes the origin. init then
 * appends one polyline per action to the path field, and onDraw strokes that single path with the
 * paint set up in init. Nothing is drawn before init has run, and each call to init adds another
 * set of segments to the same path.
 */
package gal.xunta.transportepublico.activities.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class ViewPaths extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint();

    public ViewPaths(Context context) {
        super(context);
    }

    public ViewPaths(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPaths(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after layout, since getGlobalVisibleRect only reports positions for views already
     * measured and placed. Note the parameter order: action1 is the second to last argument.
     */
    public void init(View container, View preview, View action2, View action3, View action4, View action1, View action5) {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        PathEffect effect = new DashPathEffect(new float[]{dpToPx(4), dpToPx(4)}, 0);
        paint.setPathEffect(effect);

        Rect containerRect = new Rect();
        Point containerPoint = new Point();
        container.getGlobalVisibleRect(containerRect, containerPoint);

        Rect previewRect = new Rect();
        preview.getGlobalVisibleRect(previewRect);
        // Example: a preview at global (40, 300, 280, 500) with the container at global (0, 100)
        // becomes (40, 200, 280, 400).
        previewRect.offset(-containerPoint.x, -containerPoint.y);

        // Accion 1
        Rect action1Rect = new Rect();
        action1.getGlobalVisibleRect(action1Rect);
        action1Rect.offset(-containerPoint.x, -containerPoint.y);

        // Starts 30 dp inside action1's right edge at its vertical centre, runs across to 20 dp
        // inside the preview's left edge, then runs vertically to the preview's top. At density
        // 2.0, action1 at local (10, 200, 110, 240) starts at (50, 220).
        path.moveTo(action1Rect.right - dpToPx(30), action1Rect.top + action1Rect.height() / 2);
        path.lineTo(previewRect.left + dpToPx(20), action1Rect.top + action1Rect.height() / 2);
        path.lineTo(previewRect.left + dpToPx(20), previewRect.top);

        // Accion 2
        Rect action2Rect = new Rect();
        action2.getGlobalVisibleRect(action2Rect);
        action2Rect.offset(-containerPoint.x, -containerPoint.y);

        path.moveTo(action2Rect.left + dpToPx(30), action2Rect.top + action2Rect.height() / 2);
        path.lineTo(previewRect.right - dpToPx(20), action2Rect.top + action2Rect.height() / 2);
        path.lineTo(previewRect.right - dpToPx(20), previewRect.top);

        // Accion 3
        Rect action3Rect = new Rect();
        action3.getGlobalVisibleRect(action3Rect);
        action3Rect.offset(-containerPoint.x, -containerPoint.y);

        // Goes 10 dp past action3's right edge, turns vertically to 20 dp above the preview's
        // bottom, then runs across to the preview's left edge.
        path.moveTo(action3Rect.right - dpToPx(30), action3Rect.top + action3Rect.height() / 2);
        path.lineTo(action3Rect.right + dpToPx(10), action3Rect.top + action3Rect.height() / 2);
        path.lineTo(action3Rect.right + dpToPx(10), previewRect.bottom - dpToPx(20));
        path.lineTo(previewRect.left, previewRect.bottom - dpToPx(20));

        // Accion 4
        Rect action4Rect = new Rect();
        action4.getGlobalVisibleRect(action4Rect);
        action4Rect.offset(-containerPoint.x, -containerPoint.y);

        path.moveTo(action4Rect.left + dpToPx(30), action4Rect.top + action4Rect.height() / 2);
        path.lineTo(action4Rect.left - dpToPx(10), action4Rect.top + action4Rect.height() / 2);
        path.lineTo(action4Rect.left - dpToPx(10), previewRect.bottom - dpToPx(20));
        path.lineTo(previewRect.right, previewRect.bottom - dpToPx(20));

        // Accion 5
        Rect action5Rect = new Rect();
        action5.getGlobalVisibleRect(action5Rect);
        action5Rect.offset(-containerPoint.x, -containerPoint.y);

        path.moveTo(action5Rect.right - dpToPx(30), action5Rect.top + action5Rect.height() / 2);
        // Turns at the preview's horizontal centre; with the preview at local x 40 to 280, the
        // vertical leg is at x 160 and ends on the preview's bottom edge.
        path.lineTo(previewRect.left + previewRect.width() / 2, action5Rect.top + action5Rect.height() / 2);
        path.lineTo(previewRect.left + previewRect.width() / 2, previewRect.bottom);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
    }

    private int dpToPx(int dp) {
        // Converts with the display density and rounds to the nearest pixel; at density 1.5,
        // dpToPx(1) gives 1.5, which rounds to 2.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }
}
