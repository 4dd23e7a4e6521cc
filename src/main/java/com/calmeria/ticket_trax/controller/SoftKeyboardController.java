package com.calmeria.ticket_trax.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.calmeria.ticket_trax.common.Constants;

/**
 * This is a focusable dummy view, so the input method has a target even when no text field is
 * present.
 */
public class SoftKeyboardController extends View
{
	private int mSystemKeyboardType = 0;
	private InputMethodManager mManager = null;
	
	public SoftKeyboardController(Activity activity)
	{
		super(activity);
		
		// Get Reference To Input Method Manager
		mManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Setup Focus Traversal Policy
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// Set Focus To This Dummy View
		requestFocus();
	}
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) 
    {
		// Switch To Input Connection
        InputConnection connection = super.onCreateInputConnection(outAttrs); 
       
        // The alphanumeric type requests TYPE_NULL. Any other value keeps the input type set by
        // the superclass.
        switch (mSystemKeyboardType)
        {
	        case Constants.E_SOFTKEYBOARD_TYPE_NUMERIC:
	        outAttrs.inputType = EditorInfo.TYPE_CLASS_NUMBER;
	        break;
	        
	        case Constants.E_SOFTKEYBOARD_TYPE_ALPHANUMERIC:
	        outAttrs.inputType = EditorInfo.TYPE_NULL;
	        break;
        }
        
        // Return Result
        return connection;
    }
	
	/**
	 * restartInput has to come before showSoftInput so that onCreateInputConnection runs again and
	 * picks up the new type.
	 */
	public void showSoftKeyboard(int type)
	{
		// Store Type Of Keyboard
		mSystemKeyboardType = type;
		
		// Reset Keyboard Selection
		mManager.restartInput(this);
		
		// Setup Soft Keyboard For Use
		mManager.showSoftInput(this, 0);
	}
	
	/**
	 * This relies on the window token, so the view must already be attached to a window.
	 */
	public void hideSoftKeyboard()
	{
		// Hide Soft Keyboard From Window
		mManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

}
