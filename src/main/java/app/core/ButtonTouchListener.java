/*
 * Turns a finger lift on an unfocused Button or ImageButton into a click, so the press reaches the
 * click listener without the view first taking focus. Returning false leaves the event to the
 * view's own handling.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

class ButtonTouchListener
		implements android.view.View.OnTouchListener
{

	final SmsMenuController screen;

	ButtonTouchListener(SmsMenuController smsmenucontroller)
	{
		screen = smsmenucontroller;
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{
		try
		{
			Button button = (Button)view;
			if (motionevent.getAction() == MotionEvent.ACTION_UP && !button.hasFocus())
			{
				button.performClick();
			}
		}
		catch (Exception exception)
		{
			ImageButton imagebutton = (ImageButton)view;
			if (motionevent.getAction() == MotionEvent.ACTION_UP && !imagebutton.hasFocus())
			{
				imagebutton.performClick();
			}
		}
		return false;
	}
}
