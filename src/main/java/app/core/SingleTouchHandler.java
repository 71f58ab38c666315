/*
 * Handles touch with one pointer only. It reads the first pointer's position from each
 * MotionEvent, maps it to canvas space with BaseCanvas scale and offset, and forwards down, move
 * and up calls to the BaseCanvas. The last position and the raw action code are kept for
 * paintOverlay, which draws a marker and a coordinate readout.
 */
package app.core;

import android.view.MotionEvent;

import java.io.InputStream;

class SingleTouchHandler
	implements TouchLayer {

	final BaseCanvas target;
	private float touchX;
	private float touchY;
	/**
	 * Holds the raw action code of the last event, or -1 before any event. The full value is
	 * compared with no mask, so events that carry pointer index bits match no case.
	 */
	private int action;
	
	SingleTouchHandler(BaseCanvas callback) {
		target = callback;
		touchX = -1F;
		touchY = -1F;
		action = -1;
	}
	
	public static final InputStream openResource(Class cls, String s) {
		return AppContext.getResourceAsStream(s);
	}

	// draws a debug marker at the last touch position
	@Override
	public void paintOverlay(Graphics g) {
		// Before the first event, -1 matches no case, so the colour already on g is kept and the
		// marker is drawn around (-1,-1).
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				g.setColor(255);
				break;
				
			case MotionEvent.ACTION_UP:
				g.setColor(0xff0000);
				break;
				
			case MotionEvent.ACTION_MOVE:
				g.setColor(65280);
				break;
        }
		
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		
		g.setClip((int) touchX - 10 - 1, (int) touchY - 10 - 1, 20 + 2, 20 + 2);
		g.fillArc((int) touchX - 10, (int) touchY - 10, 20, 20, 0, 360);
		g.setColor(0);
		g.fillRect((int) touchX - 1, (int) touchY - 1, 2, 2);
		g.setClip(0, 0, 100 + 1, 30 + 1);
		
		for(int ystep = 0; ystep < 30; ystep += 2)
			g.drawLine(0, ystep, 100, ystep);
		
		g.setColor(0xffffff);
		g.drawString((new StringBuilder()).append("TSX: ").append(touchX).toString(), 1, 1, 0);
		g.drawString((new StringBuilder()).append("TSY: ").append(touchY).toString(), 1, 15, 0);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		//calculate touch (x, y)
		float x = motionevent.getX() / BaseCanvas.scaleX - BaseCanvas.offsetX; 
		float y = motionevent.getY() / BaseCanvas.scaleY - BaseCanvas.offsetY;
		
		// The action is stored even when it matches no case, such as ACTION_CANCEL or a second
		// pointer's down, and those events reach the target with no callback.
		action = motionevent.getAction();
		switch(action) {
          case MotionEvent.ACTION_DOWN:
        	  target.onPointerDown((int) x, (int) y);
              touchX = x;
              touchY = y;
              break;
              
          case MotionEvent.ACTION_MOVE:
        	  touchX = x;
              touchY = y;
        	  target.onPointerMove((int) x, (int) y);
              break;

          case MotionEvent.ACTION_UP:
        	  //notify last touch position
        	  target.onPointerUp((int) touchX, (int) touchY);
              break;
		}
		return true;
	}
}
