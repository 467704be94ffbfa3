/*
 * Activity whose creation only calls the base onCreate, setting no layout or state.
 */
package com.pelronix.storyofredfree;

import android.app.Activity;
import android.os.Bundle;

public class LoadingScreen extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);	
	
	}
}
