/*
 * Runnable that ends the demo on the controller given to setScreen, which must be called before
 * run.
 */
package app.core;

public final class ScreenRunnable
		implements Runnable
{

	SmsMenuController screen;

	public void setScreen(SmsMenuController smsmenucontroller)
	{
		screen = smsmenucontroller;
	}

	public void run()
	{
		screen.endDemo();
	}
}
