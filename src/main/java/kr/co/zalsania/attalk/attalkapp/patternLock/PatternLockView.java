package kr.co.zalsania.attalk.attalkapp.patternLock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kr.co.zalsania.attalk.attalkapp.R;

/**
 * Grid of dots joined by drawing. Dots are numbered row by row from 0, so on a 3x3 grid the
 * diagonal from the top left is 0, 4, 8. mPatternViewMode 0 draws the pattern in the correct
 * colour and 2 in the wrong colour; a new drawing starts again in mode 0.
 */
public class PatternLockView extends View {
    public int mPatternViewMode = 0;

    private int mDotCount;
    private float mDotNormalSize;
    private float mDotSelectedSize;
    private float mPathWidth;
    private int mNormalStateColor;
    private int mCorrectStateColor;
    private int mWrongStateColor;
    private boolean mAspectRatioEnabled;
    private int mAspectRatio;
    private int mDotAnimationDuration;
    private int mViewWidth = 0;

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    private float[] mDotSize;
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private boolean mPatternInProgress = false;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public static class Dot {
        private final int row;
        private final int column;
        private final int id;

        private Dot(int row, int column, int dotCount) {
            this.row = row;
            this.column = column;
            this.id = row * dotCount + column;
        }

        public int getId() {
            return id;
        }
    }

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternLockView);
        try {
            mDotCount = a.getInt(R.styleable.PatternLockView_dotCount, 3);
            mAspectRatioEnabled = a.getBoolean(R.styleable.PatternLockView_aspectRatioEnabled, false);
            mAspectRatio = a.getInt(R.styleable.PatternLockView_aspectRatio, 0);
            mPathWidth = a.getDimension(R.styleable.PatternLockView_pathWidth, getResources().getDimension(R.dimen.pattern_lock_path_width));
            mNormalStateColor = a.getColor(R.styleable.PatternLockView_normalStateColor, getResources().getColor(R.color.patternDotColor, null));
            mCorrectStateColor = a.getColor(R.styleable.PatternLockView_correctStateColor, getResources().getColor(R.color.patternDotSelectColor, null));
            mWrongStateColor = a.getColor(R.styleable.PatternLockView_wrongStateColor, getResources().getColor(R.color.pomegranate, null));
            mDotNormalSize = a.getDimension(R.styleable.PatternLockView_dotNormalSize, getResources().getDimension(R.dimen.pattern_lock_dot_size));
            mDotSelectedSize = a.getDimension(R.styleable.PatternLockView_dotSelectedSize, getResources().getDimension(R.dimen.pattern_lock_dot_selected_size));
            mDotAnimationDuration = a.getInt(R.styleable.PatternLockView_dotAnimationDuration, 190);
        } finally {
            a.recycle();
        }
        mDotSize = new float[mDotCount * mDotCount];
        for (int i = 0; i < mDotSize.length; i++)
            mDotSize[i] = mDotNormalSize;

        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(mPathWidth);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    /**
     * Fixes the width of the grid in pixels; the height follows the aspect ratio (square unless
     * aspectRatioEnabled says otherwise).
     */
    public void setViewWidth(int width) {
        mViewWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mViewWidth > 0) {
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mViewWidth : Math.min(mViewWidth, MeasureSpec.getSize(widthMeasureSpec));
            height = width;
        }
        if (mAspectRatioEnabled) {
            // 0: square, 1: width decides, 2: height decides
            if (mAspectRatio == 1) height = width;
            else if (mAspectRatio == 2) width = height;
            else width = height = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mDotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mDotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * column + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * row + cellHeight() / 2;
    }

    private boolean isSelected(int row, int column) {
        for (Dot d : mPattern)
            if (d.row == row && d.column == column) return true;
        return false;
    }

    /**
     * The dot whose hit area (a third of the cell around its centre) holds the point, or null.
     */
    private Dot hitDot(float x, float y) {
        float hitW = cellWidth() / 3;
        float hitH = cellHeight() / 3;
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                if (Math.abs(x - centerX(column)) <= hitW && Math.abs(y - centerY(row)) <= hitH)
                    return new Dot(row, column, mDotCount);
            }
        }
        return null;
    }

    private int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    private void addDot(Dot dot) {
        // A dot lying exactly on the line from the last dot is taken on the way, as when a finger
        // crosses it.
        if (!mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            int dRow = dot.row - last.row;
            int dColumn = dot.column - last.column;
            int steps = gcd(Math.abs(dRow), Math.abs(dColumn));
            for (int s = 1; s < steps; s++) {
                int row = last.row + dRow / steps * s;
                int column = last.column + dColumn / steps * s;
                if (!isSelected(row, column))
                    selectDot(new Dot(row, column, mDotCount));
            }
        }
        selectDot(dot);
    }

    private void selectDot(final Dot dot) {
        mPattern.add(dot);
        if (mDotAnimationDuration > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(mDotNormalSize, mDotSelectedSize);
            animator.setDuration(mDotAnimationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mDotSize[dot.id] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            mDotSize[dot.id] = mDotSelectedSize;
        }
        for (PatternLockViewListener l : mListeners)
            l.onProgress(new ArrayList<>(mPattern));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                mPatternViewMode = 0;
                mPatternInProgress = true;
                for (PatternLockViewListener l : mListeners)
                    l.onStarted();
                onMove(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPatternInProgress) {
                    for (int i = 0; i < event.getHistorySize(); i++)
                        onMove(event.getHistoricalX(i), event.getHistoricalY(i));
                    onMove(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPatternInProgress) {
                    onMove(x, y);
                    mPatternInProgress = false;
                    for (PatternLockViewListener l : mListeners)
                        l.onComplete(new ArrayList<>(mPattern));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                clearPattern();
                return true;
        }
        return false;
    }

    private void onMove(float x, float y) {
        mInProgressX = x;
        mInProgressY = y;
        Dot dot = hitDot(x, y);
        if (dot != null && !isSelected(dot.row, dot.column))
            addDot(dot);
        invalidate();
    }

    private void clearPattern() {
        boolean hadDots = !mPattern.isEmpty();
        mPattern.clear();
        for (int i = 0; i < mDotSize.length; i++)
            mDotSize[i] = mDotNormalSize;
        if (hadDots) {
            for (PatternLockViewListener l : mListeners)
                l.onCleared();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int stateColor = mPatternViewMode == 2 ? mWrongStateColor : mCorrectStateColor;

        if (!mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Dot d = mPattern.get(i);
                if (i == 0) mPath.moveTo(centerX(d.column), centerY(d.row));
                else mPath.lineTo(centerX(d.column), centerY(d.row));
            }
            if (mPatternInProgress)
                mPath.lineTo(mInProgressX, mInProgressY);
            mPathPaint.setColor(stateColor);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                mDotPaint.setColor(isSelected(row, column) ? stateColor : mNormalStateColor);
                canvas.drawCircle(centerX(column), centerY(row), mDotSize[row * mDotCount + column] / 2, mDotPaint);
            }
        }
    }
}
