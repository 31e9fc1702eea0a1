/*
 * Keeps its own Matrix and a running zoom factor. A ScaleGestureDetector rescales that matrix
 * about the pinch focus, and single-finger moves translate it. Every change is pushed to the view
 * with setImageMatrix. The matrix only takes effect after the first touch switches the scale type
 * to MATRIX.
 */
package com.bridelin.Perla;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be pinched to zoom (up to MAX_ZOOM times its first size) and
 * dragged to pan once zoomed.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Product of all scale steps applied so far, relative to the matrix taken over on the first
	 * touch. onScale keeps it between 1 and MAX_ZOOM.
	 */
	private float zoom = 1f;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamps each step so zoom stays within 1..MAX_ZOOM. At zoom 3, a
						// requested 2x becomes 4/3, so zoom ends at 4. At zoom 1, a requested 0.5x
						// becomes 1, so the image never shrinks below its first size.
						float factor = Math.max(1f / zoom,
								Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
						zoom *= factor;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch takes over the layout's fitted matrix, so zoom and pan start from what
		// is shown.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, last moves to the finger that remains, so the next move does
			// not jump by the gap between the two fingers. If index 0 leaves, index 1 stays, and
			// the other way round.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning happens only outside a pinch and only while zoomed in. last is updated
			// anyway, so a later pan starts from the current finger position.
			if (!scaleDetector.isInProgress() && zoom > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
}
