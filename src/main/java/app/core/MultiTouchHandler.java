/*
 * Turns Android touch events into down, move and up calls on a BaseCanvas for each pointer,
 * converting each screen position to canvas space by dividing by BaseCanvas.scaleX or scaleY and
 * then subtracting offsetX or offsetY. Before each of these calls, notifyPointer passes the
 * pointer id to a reflected method on the same target, so the target knows which pointer the next
 * callback is for. Position and state are kept per pointer id in three parallel arrays that are
 * created on the first event. paintOverlay reads these arrays to draw a marker for pointer id 0.
 */
package app.core;

import android.view.MotionEvent;

import java.io.InputStream;
import java.lang.reflect.Method;

class MultiTouchHandler implements TouchLayer {
	
	final BaseCanvas target;
	/**
	 * Invoked on target with one Integer argument, the pointer id, before every pointer callback.
	 */
	Method listenerMethod;
	private float[] touchXs;
	private float[] touchYs;
	/**
	 * Holds 0 for down, 1 for up and 2 for moving, indexed by pointer id like touchXs and touchYs.
	 * All three arrays stay null until the first onTouchEvent.
	 */
	private int[] pointerStates;
	
	public MultiTouchHandler(BaseCanvas callback, Method method) {
		target = callback;
		listenerMethod = method;
	}

	/**
	 * The class argument is ignored; AppContext looks the resource up by name.
	 */
	public static final InputStream openResource(Class cls, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public void notifyPointer(int i) {
		try {
			// Any exception from the reflective call, including one thrown inside the listener, is
			// caught and dropped, so the pointer callback that follows still runs.
			listenerMethod.invoke(target, new Object[] {
				new Integer(i)
			});
		}
		catch(Exception exception) { }
    }
	
	// draws a debug marker at the first pointer's position
	@Override
	public void paintOverlay(Graphics g) {
		// Nothing is drawn until a touch event has created the arrays.
		if(touchXs == null)
			return;
		switch(pointerStates[0]) {
			case 0: // down
				g.setColor(255);
				break;
				
			case 1: // up
				g.setColor(0xff0000);
				break;
				
			case 2: // moving
				g.setColor(0xff00);
				break;
		}

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		
		// The clip is a 22x22 square around the 20-pixel circle. For example, a touch at (50,40)
		// clips to (39,29,22,22) and fills the circle inside (40,30,20,20).
		g.setClip((int) touchXs[0] - 10 - 1, (int) touchYs[0] - 10 - 1, 20 + 2, 20 + 2);
		g.fillArc((int) touchXs[0] - 10, (int) touchYs[0] - 10, 20, 20, 0, 360);
		g.setColor(0);
		g.fillRect((int) touchXs[0] - 1, (int) touchYs[0] - 1, 2, 2);
		// The clip moves to a 101x31 box in the top-left corner. Lines every 2 pixels, from y=0 to
		// y=28, are drawn in the marker colour as a striped backing for the text readout.
		g.setClip(0, 0, 100 + 1, 30 + 1);
		
		for(int ystep = 0; ystep < 30; ystep += 2)
			g.drawLine(0, ystep, 100, ystep);
		
		g.setColor(0xffffff);
		g.drawString((new StringBuilder()).append("TSX: ").append(touchXs[0]).toString(), 1, 1, 0);
		g.drawString((new StringBuilder()).append("TSY: ").append(touchYs[0]).toString(), 1, 15, 0);
		// Restoring the saved clip keeps later painting from being confined to the readout box.
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		int action;
		// Every pointer starts as up (state 1) at -1,-1; arrays are indexed by pointer id.
		if(touchXs == null) {
			// The arrays are sized from maxPointers only once, so a later change to maxPointers
			// does not resize them.
			touchXs = new float[BaseCanvas.maxPointers];
			touchYs = new float[BaseCanvas.maxPointers];
			pointerStates = new int[BaseCanvas.maxPointers];
			for(int i = 0; i < BaseCanvas.maxPointers; i++)
			{
				touchXs[i] = -1F;
				touchYs[i] = -1F;
				pointerStates[i] = 1;
			}
		}
		
		action = motionevent.getAction();
		// pointer index encoded in the action
		int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pointerId = motionevent.getPointerId(pointerIndex);
		int pointerCount = motionevent.getPointerCount();
		// For example, a raw x of 300 with scaleX 2 and offsetX 10 gives 300 / 2 - 10 = 140.
		float x = motionevent.getX(pointerIndex) / BaseCanvas.scaleX - BaseCanvas.offsetX;
		float y = motionevent.getY(pointerIndex) / BaseCanvas.scaleY - BaseCanvas.offsetY;
		// An id at or past maxPointers has no array slot, so the whole event is consumed with no
		// callbacks, even for the other pointers it carries.
		if(pointerId >= BaseCanvas.maxPointers)
			return true;
		switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				notifyPointer(pointerId);
				target.onPointerDown((int) x, (int) y);
				touchXs[pointerId] = x;
				touchYs[pointerId] = y;
				pointerStates[pointerId] = 0;
				// Every other pointer the event already lists is also reported as down, each with
				// its own id passed to notifyPointer first.
				if(pointerCount > 1) {
					for(int i = 0; i < pointerCount; i++)
						if(i != pointerIndex && motionevent.getPointerId(i) < BaseCanvas.maxPointers) {
							int otherId = motionevent.getPointerId(i);
							float otherX = motionevent.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
							float otherY = motionevent.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
							notifyPointer(otherId);
							target.onPointerDown((int) otherX, (int) otherY);
							touchXs[otherId] = otherX;
							touchYs[otherId] = otherY;
							pointerStates[otherId] = 0;
						}

				}
			break;

        // A move event carries the current position of every pointer, so each pointer in range is
        // reported as moved and its stored position is updated.
        case MotionEvent.ACTION_MOVE:
            notifyPointer(pointerId);
            target.onPointerMove((int) x, (int) y);
            touchXs[pointerId] = x;
            touchYs[pointerId] = y;
            pointerStates[pointerId] = 2;
            if(pointerCount > 1)
            {
            	for(int i = 0; i < pointerCount; i++)
            		if(i != pointerIndex && motionevent.getPointerId(i) < BaseCanvas.maxPointers)
            		{
            			int otherId = motionevent.getPointerId(i);
            			float otherX = motionevent.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
            			float otherY = motionevent.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
            			notifyPointer(otherId);
            			target.onPointerMove((int) otherX, (int) otherY);
            			touchXs[otherId] = otherX;
            			touchYs[otherId] = otherY;
            			pointerStates[otherId] = 2;
            		}

            }
            break;
            
        // A cancelled gesture ends as an up does, so no pointer is left down.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	notifyPointer(pointerId);
        	// The up is reported at the last stored position for that pointer, not at the event's
        	// own coordinates.
        	target.onPointerUp((int) touchXs[pointerId], (int) touchYs[pointerId]);
            pointerStates[pointerId] = 1;
            if(pointerCount > 1)
            {
            	// This loop walks pointer ids rather than event indexes. It releases every slot
            	// that is not yet in state 1, at its stored position, so no pointer stays down
            	// after the gesture ends.
            	for(int otherId = 0; otherId < BaseCanvas.maxPointers; otherId++)
            		if(otherId != pointerId && pointerStates[otherId] != 1)
            		{
            			notifyPointer(otherId);
            			target.onPointerUp((int) touchXs[otherId], (int) touchYs[otherId]);
            			pointerStates[otherId] = 1;
            		}

            }
            break;
            
        // The new pointer is reported as down. Each other pointer in the event is reported as a
        // move at its current position.
        case MotionEvent.ACTION_POINTER_DOWN:
        	notifyPointer(pointerId);
        	target.onPointerDown((int) x, (int) y);
        	touchXs[pointerId] = x;
        	touchYs[pointerId] = y;
        	pointerStates[pointerId] = 0;
        	for(int i = 0; i < pointerCount; i++)
        		if(i != pointerIndex && motionevent.getPointerId(i) < BaseCanvas.maxPointers)
        		{
        			int otherId = motionevent.getPointerId(i);
        			float otherX = motionevent.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
        			float otherY = motionevent.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
        			notifyPointer(otherId);
        			target.onPointerMove((int) otherX, (int) otherY);
        			touchXs[otherId] = otherX;
        			touchYs[otherId] = otherY;
        			pointerStates[otherId] = 2;
        		}

        	break;
        	
        // The lifted pointer is reported up at its stored position. The pointers still listed in
        // the event get a move at their current positions.
        case MotionEvent.ACTION_POINTER_UP:
        	notifyPointer(pointerId);
        	target.onPointerUp((int) touchXs[pointerId], (int) touchYs[pointerId]);
        	pointerStates[pointerId] = 1;
        	for(int i = 0; i < pointerCount; i++)
        		if(i != pointerIndex && motionevent.getPointerId(i) < BaseCanvas.maxPointers)
        		{
        			int otherId = motionevent.getPointerId(i);
        			float otherX = motionevent.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
        			float otherY = motionevent.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
        			notifyPointer(otherId);
        			target.onPointerMove((int) otherX, (int) otherY);
        			touchXs[otherId] = otherX;
        			touchYs[otherId] = otherY;
        			pointerStates[otherId] = 2;
        		}

			break;
		}
		// Every event is consumed, including one whose pointer id is out of range.
		return true;
	}
}
