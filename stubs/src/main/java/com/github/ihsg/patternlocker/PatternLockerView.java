// Stands in for PatternLocker's PatternLockerView: a 3x3 grid of cells; a touch path hits cells
// (numbered 0..8, row by row) and the hit list is reported while drawing and when the finger
// lifts. The pattern stays drawn (normal or error colours) until clearHitState().
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternLockerView extends View {
    private static final int NORMAL_COLOR = 0xFF2196F3;
    private static final int HIT_COLOR = 0xFF3F51B5;
    private static final int ERROR_COLOR = 0xFFF44336;
    private static final int CELL_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> hitIndexList = new ArrayList<>();
    private final float[] cellX = new float[9];
    private final float[] cellY = new float[9];
    private float radius;
    private float touchX = -1f;
    private float touchY = -1f;
    private boolean isError;
    private boolean drawing;
    private OnPatternChangeListener listener;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attrs are passed only to View here, so XML attributes for colours, line width or
        // auto clean take no effect and the colours stay fixed; the library's view reads its own
        // styled attributes from them.
        super(context, attrs, defStyleAttr);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** Marks the drawn pattern as wrong (true) or right (false) and redraws it. */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    /** Forgets the drawn pattern and tells the listener. */
    public void clearHitState() {
        hitIndexList.clear();
        isError = false;
        drawing = false;
        touchX = touchY = -1f;
        invalidate();
        if (listener != null) listener.onClear(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCells(w, h);
    }

    private void layoutCells(int w, int h) {
        float size = Math.min(w, h);
        float step = size / 3f;
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        radius = step / 4f;
        for (int i = 0; i < 9; i++) {
            cellX[i] = left + step * (i % 3) + step / 2f;
            cellY[i] = top + step * (i / 3) + step / 2f;
        }
    }

    private int hitCell(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - cellX[i];
            float dy = y - cellY[i];
            if (dx * dx + dy * dy <= radius * radius * 1.44f) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return super.onTouchEvent(event);
        if (radius <= 0f) layoutCells(getWidth(), getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hitIndexList.clear();
                isError = false;
                drawing = true;
                if (listener != null) listener.onStart(this);
                track(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) track(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!drawing) break;
                track(event);
                drawing = false;
                touchX = touchY = -1f;
                if (listener != null) listener.onComplete(this, Collections.unmodifiableList(new ArrayList<>(hitIndexList)));
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void track(MotionEvent event) {
        for (int h = 0; h < event.getHistorySize(); h++) {
            hit(event.getHistoricalX(h), event.getHistoricalY(h));
        }
        hit(event.getX(), event.getY());
        touchX = event.getX();
        touchY = event.getY();
    }

    private void hit(float x, float y) {
        int cell = hitCell(x, y);
        if (cell < 0 || hitIndexList.contains(cell)) return;
        if (!hitIndexList.isEmpty()) {
            // passing straight over a cell between two hit cells hits it too
            int last = hitIndexList.get(hitIndexList.size() - 1);
            int mid = middle(last, cell);
            if (mid >= 0 && !hitIndexList.contains(mid)) hitIndexList.add(mid);
        }
        hitIndexList.add(cell);
        if (listener != null) listener.onChange(this, Collections.unmodifiableList(new ArrayList<>(hitIndexList)));
    }

    private static int middle(int a, int b) {
        int ra = a / 3, ca = a % 3, rb = b / 3, cb = b % 3;
        if ((ra + rb) % 2 != 0 || (ca + cb) % 2 != 0) return -1;
        int m = (ra + rb) / 2 * 3 + (ca + cb) / 2;
        return m == a || m == b ? -1 : m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0f) layoutCells(getWidth(), getHeight());
        int lineColor = isError ? ERROR_COLOR : HIT_COLOR;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6f);
        paint.setColor(lineColor);
        for (int i = 1; i < hitIndexList.size(); i++) {
            int a = hitIndexList.get(i - 1);
            int b = hitIndexList.get(i);
            canvas.drawLine(cellX[a], cellY[a], cellX[b], cellY[b], paint);
        }
        if (drawing && !hitIndexList.isEmpty() && touchX >= 0) {
            int last = hitIndexList.get(hitIndexList.size() - 1);
            canvas.drawLine(cellX[last], cellY[last], touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitIndexList.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(hit ? lineColor : CELL_COLOR);
            canvas.drawCircle(cellX[i], cellY[i], radius, paint);
            if (hit) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(isError ? ERROR_COLOR : NORMAL_COLOR);
                canvas.drawCircle(cellX[i], cellY[i], radius / 3f, paint);
            }
        }
    }
}
