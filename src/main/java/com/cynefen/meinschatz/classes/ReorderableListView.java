/*
 * Follows one drag per touch gesture in edit mode. ACTION_DOWN records the row under the finger,
 * and each move onto another row reports drag with the starting row and the new one. Lifting over
 * a row other than the start reports drop. The two position fields hold the only drag state, and
 * both edit-mode changes and ACTION_CANCEL reset them.
 */
package com.cynefen.meinschatz.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered by dragging while it is in edit mode. Out of edit mode it
 * behaves as a plain ListView.
 */
public class ReorderableListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DragListener _dragListener;
	private DropListener _dropListener;
	private RemoveListener _removeListener;
	private boolean _isEditMode;
	// list positions of the dragged row and of the row it is over, INVALID_POSITION when no drag
	private int _dragFromPosition;
	private int _dragCurrentPosition;

	public ReorderableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_isEditMode = false;
		_dragFromPosition = INVALID_POSITION;
		_dragCurrentPosition = INVALID_POSITION;
	}

	public void setDragListener(DragListener listener) {
		_dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		_dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		_removeListener = listener;
	}

	/**
	 * Any drag in progress is discarded, so a gesture begun in the other mode never ends in a
	 * drop.
	 */
	public void SetIsEditMode(boolean isEditMode) {
		_isEditMode = isEditMode;
		_dragFromPosition = INVALID_POSITION;
		_dragCurrentPosition = INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!_isEditMode) {
			return super.onTouchEvent(ev);
		}

		// Points between or below rows give INVALID_POSITION, and a gesture that starts there
		// reports nothing.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_dragFromPosition = position;
				_dragCurrentPosition = position;
				break;
			case MotionEvent.ACTION_MOVE:
				if (_dragFromPosition != INVALID_POSITION && position != INVALID_POSITION
						&& position != _dragCurrentPosition) {
					_dragCurrentPosition = position;
					if (_dragListener != null) {
						_dragListener.drag(_dragFromPosition, position);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				int from = _dragFromPosition;
				_dragFromPosition = INVALID_POSITION;
				_dragCurrentPosition = INVALID_POSITION;
				// Lifting on the start row or outside every row ends the gesture without a drop.
				if (from != INVALID_POSITION && position != INVALID_POSITION && position != from
						&& _dropListener != null) {
					_dropListener.drop(from, position);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				_dragFromPosition = INVALID_POSITION;
				_dragCurrentPosition = INVALID_POSITION;
				break;
			default:
				break;
		}
		// Every edit-mode event is consumed, so the list neither scrolls nor clicks while rows are
		// dragged.
		return true;
	}
}
