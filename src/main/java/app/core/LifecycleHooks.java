/*
 * Static counterparts of activity lifecycle callbacks. Every body is empty, so calls in any order
 * have no effect.
 */
package app.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.io.InputStream;

public class LifecycleHooks {

	/** Loads a resource through the application context. */
	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}

	public static void onCreate(Bundle savedInstanceState)
	{
	}
	
	public static void onDestroy()
	{
	}

	public static void onRestart()
	{
	}
	
	public static void onStart()
	{
	}
	
	/**
	 * Package-private, unlike the other hooks, so only code in app.core can call it.
	 */
	static void onStop()
	{
	}
	
	public static void onPause()
	{
	}
	
	public static void onResume()
	{
	}
	
	public static void onWindowFocusChanged(boolean hasFocus)
	{
	}
	
	public static void onNewIntent(Intent intent)
	{
	}

	public static void onConfigurationChanged(Configuration newConfig) {
	}

	public static void onSaveInstanceState(Bundle outState) {
	}

}
