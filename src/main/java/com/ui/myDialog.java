/*
 * Builds a full-screen dialog without a title bar from one fixed layout, in which the title,
 * message, custom panel, dividers and three buttons start hidden and each chained setter shows the
 * part it fills. Callers must call creat first, because it inflates the layout and binds the view
 * fields that every other setter dereferences, then chain setters, then finish with
 * showMyAlertDialog. Every button shares one click listener, which replays that button's stored
 * Message through ButtonHandler and then queues a dismiss on the same handler.
 */
package com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorverel.music_en.R;

import java.lang.ref.WeakReference;

public class myDialog extends Dialog implements DialogInterface{
    /**
     * setFullSrceen runs before any setContentView because Android rejects requestWindowFeature
     * once content has been set.
     */
    public myDialog(Context context) {
		super(context);
		setFullSrceen();
		mDialogInterface = this;
        // The handler binds to the constructing thread's Looper, so the dialog must be built on a
        // thread that has one, normally the UI thread.
        mHandler = new ButtonHandler(this);
	}

    private void setFullSrceen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
	public myDialog(Context context, int theme) 
	{
		super(context, theme);
		setFullSrceen();
		mDialogInterface = this;
        mHandler = new ButtonHandler(this);
	}




	/**
	 * Always this dialog, passed as the obj of the dismiss message so the handler can close it.
	 */
	private DialogInterface mDialogInterface;
	private Handler mHandler;
	
	LinearLayout linear;
	ImageView title_Image;
	TextView title_Text;
	ScrollView scrollView;
	TextView msg_Text;
	RelativeLayout customPanel;
	ImageView line_0;
	ImageView line_1;
	/**
	 * Saved by creat and read only by showMyAlertDialog to decide whether dividers may appear.
	 */
	boolean isDivider;

	Button buttonLeft;
	Button buttonRight;
	Button buttonCenter;
	RelativeLayout buttonPanel;
	
	/**
	 * Template messages per button, with what set to the button id and obj set to the caller's
	 * listener; null means the button only dismisses.
	 */
	Message mButtonLeftMessage;
	Message mButtonRightMessage;
	Message mButtonCenterMessage;
	
	/**
	 * These ids serve both as the butID argument and as Message.what, and they differ from the
	 * handler's dismiss code of 1.
	 */
	public static final int but_Left = 0xf0;
	public static final int but_Right = 0xf1;
	public static final int but_Center = 0xf2;


	/**
	 * Calling this again re-inflates the layout and rebinds every field, so anything set earlier
	 * is lost. The scroll view is not hidden here, so its visibility comes from the layout and
	 * still counts in the divider checks.
	 */
	public myDialog creat(boolean isDivider)
	{
		setContentView(R.layout.alert_dialog_layout);
		
		linear = (LinearLayout) findViewById(R.id.parentPanel);
		
		title_Image = (ImageView) findViewById(R.id.title_image);
		title_Text = (TextView) findViewById(R.id.title_txt);
		title_Image.setVisibility(View.GONE);
		title_Text.setVisibility(View.GONE);
		
		msg_Text = (TextView) findViewById(R.id.msg_txt);
		msg_Text.setVisibility(View.GONE);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView_);
		
		customPanel = (RelativeLayout) findViewById(R.id.relativeLayout4);
		customPanel.setVisibility(View.GONE);

		
		line_0= (ImageView) findViewById(R.id.line_0);
		line_1= (ImageView) findViewById(R.id.line_1);
		line_0.setVisibility(View.GONE);
		line_1.setVisibility(View.GONE);
		
		this.isDivider = isDivider;

		
		buttonPanel = (RelativeLayout) findViewById(R.id.rela_bnt);
		
		buttonLeft = (Button) findViewById(R.id.button1);
		buttonRight = (Button) findViewById(R.id.button2);
		buttonCenter = (Button) findViewById(R.id.button3);
		
		buttonLeft.setVisibility(View.GONE);
		buttonRight.setVisibility(View.GONE);
		buttonCenter.setVisibility(View.GONE);
		
		
		return this;
	}

	
	// Divider line backgrounds
	
	public myDialog setLinearBackgroundResource(int resid)
	{
		line_0.setBackgroundResource(resid);
		line_1.setBackgroundResource(resid);
		return this;
	}
	
	public myDialog setLinearBackgroundDrawable(Drawable d)
	{
		line_0.setBackgroundDrawable(d);
		line_1.setBackgroundDrawable(d);
		return this;
	}
	
	/**
	 * Only the colour variant forces both dividers to 2 pixels high; the drawable and resource
	 * variants keep the layout's height.
	 */
	public myDialog setLinearBackgroundColor(int color)
	{
		line_0.setBackgroundColor(color);
		line_1.setBackgroundColor(color);
		line_0.getLayoutParams().height = 2;
		line_1.getLayoutParams().height = 2;
		return this;
	}
	
	// Custom content view, from an instance or a layout resource
	public myDialog setView(View child)
	{		
		// Each call adds another child rather than replacing one, so repeated calls stack views in
		// the panel.
		customPanel.addView(child);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setView(View child, int width, int height)
	{		
		customPanel.addView(child, width, height);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setView(View child, RelativeLayout.LayoutParams params)
	{		
		customPanel.addView(child, params);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setView(int resid)
	{
		// Inflated with no parent, so the layout's own root layout_ attributes are not applied;
		// size comes from addView's defaults or arguments.
		View v = View.inflate(getContext(), resid, null);
		
		customPanel.addView(v);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setView(int resid, int w, int h)
	{
		View v = View.inflate(getContext(), resid, null);
		customPanel.addView(v, w, h);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setView(int resid, RelativeLayout.LayoutParams params)
	{
		View v = View.inflate(getContext(), resid, null);
		customPanel.addView(v, params);
		customPanel.setVisibility(View.VISIBLE);
		return this;
	}
	
	// Title text
	public myDialog setTitleText(String str)
	{
		// Setting a title also shows the icon view, even if no icon background was set.
		title_Text.setText(str);
		title_Text.setVisibility(View.VISIBLE);
		title_Image.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setTitleText(int resid)
	{
		title_Text.setText(resid);
		title_Text.setVisibility(View.VISIBLE);
		title_Image.setVisibility(View.VISIBLE);
		return this;
	}
	
	// Title icon background
	public myDialog setIconBackgroundColor(int color)
	{
		title_Image.setBackgroundColor(color);
		title_Image.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setIconBackgroundColor(Drawable d)
	{
		title_Image.setBackgroundDrawable(d);
		title_Image.setVisibility(View.VISIBLE);
		return this;
	}
	
	public myDialog setIconBackgroundResource(int resid)
	{
		title_Image.setBackgroundResource(resid);
		title_Image.setVisibility(View.VISIBLE);
		return this;
	}
	
	
	// Message text
	public myDialog setMessage(int resid)
	{
		return setMessage(getContext().getResources().getString(resid));
	}
	public myDialog setMessage(String text)
	{
		// Null or empty text leaves the message hidden and any earlier text unchanged.
		if(!TextUtils.isEmpty(text))
		{
			msg_Text.setText(text);
			msg_Text.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	
	// Buttons
	public myDialog addButtonDialog(int butID, int resid, 
			final DialogInterface.OnClickListener ocl)
	{
		return addButtonDialog(butID, getContext().getResources().getString(resid), ocl);
	}
	public myDialog addButtonDialog(int butID, String text,
			final DialogInterface.OnClickListener ocl)
	{
		 // With no listener there is no template message, so a click only dismisses the dialog.
		 final Message msg = ocl != null  ?
				 mHandler.obtainMessage(butID, ocl) : null;
		// An unknown butID stores nothing, shows nothing and still returns this.
		switch(butID)
		{
			case but_Left:
			    mButtonLeftMessage = msg;
				// clickListener is always passed, so setButton's fallback branch is never taken
				// from here.
				setButton(buttonLeft, text, clickListener);
				break;
			case but_Right:
			    mButtonRightMessage = msg;
				setButton(buttonRight, text, clickListener);
				break;
			case but_Center:
			    mButtonCenterMessage = msg;
				setButton(buttonCenter, text, clickListener);
				break;
		}
		
		
		return this;
	}
	
	public Button getButton(int butID)
	{
		// Returns null for any id other than the three button constants.
		Button but = null;
		switch(butID)
		{
			case but_Left:
				but = buttonLeft;
				break;
			case but_Right:
				but = buttonRight;
				break;
			case but_Center:
				but = buttonCenter;
				break;
		}
		
		return but;
	}
	
	public myDialog setButtonBackGroundDrawable(int butID, Drawable d)
	{
		switch(butID)
		{
			case but_Left:
				setbutBackGroundDrawable(buttonLeft, d);
				break;
			case but_Right:
				setbutBackGroundDrawable(buttonRight, d);
				break;
			case but_Center:
				setbutBackGroundDrawable(buttonCenter, d);
				break;
		}
		return this;
	}
	
	public myDialog setButtonBackGroundColor(int butID, int color)
	{
		switch(butID)
		{
			case but_Left:
				setbutBackGroundColor(buttonLeft, color);
				break;
			case but_Right:
				setbutBackGroundColor(buttonRight, color);
				break;
			case but_Center:
				setbutBackGroundColor(buttonCenter, color);
				break;
		}
		return this;
	}
	
	public myDialog setButtonBackGroundResource(int butID, int resid)
	{
		switch(butID)
		{
			case but_Left:
				setbutBackGroundResource(buttonLeft, resid);
				break;
			case but_Right:
				setbutBackGroundResource(buttonRight, resid);
				break;
			case but_Center:
				setbutBackGroundResource(buttonCenter, resid);
				break;
		}
		return this;
	}
	
	private void setbutBackGroundDrawable(Button but, Drawable d)
	{
		but.setBackgroundDrawable(d);
	}
	private void setbutBackGroundColor(Button but, int color)
	{
		but.setBackgroundColor(color);
	}
	
	private void setbutBackGroundResource(Button but, int resid)
	{
		but.setBackgroundResource(resid);
	}
	
	private void setButton(Button but, String text, View.OnClickListener ocl)
	{
		// Null text shows an empty label rather than failing.
		but.setText(text == null ? "" : text);
		if(ocl != null)
			but.setOnClickListener(ocl);
		else
			but.setOnClickListener(clickListener);
		but.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
	    {
			// Views are matched by identity. A copy is sent so the stored template is never handed
			// to the queue and stays reusable for later clicks.
			Message m = null;
	        if((v == buttonLeft) && mButtonLeftMessage != null)
	        {
	        	m = Message.obtain(mButtonLeftMessage);
	        }
	        else if((v == buttonRight) && mButtonRightMessage != null)
	        {
	        	m = Message.obtain(mButtonRightMessage);
	        }
	        else if((v == buttonCenter) && mButtonCenterMessage != null)
	        {
	        	m = Message.obtain(mButtonCenterMessage);
	        }
	        if (m != null) {
                m.sendToTarget();
            }

	        // Post a message so we dismiss after the above handlers are executed
	        mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                    .sendToTarget();
	    }
	};
	
	public myDialog showMyAlertDialog()
	{
		// Dividers are only ever set visible here, never hidden again, so showing twice after
		// hiding parts can leave a stale line. With isDivider false, both stay as creat left them:
		// gone.
		if(isDivider)
		{
			// line_0 separates the title from whatever follows. Example: title plus message with
			// no buttons shows line_0; line_1 stays gone because no button is visible.
			if((title_Text.getVisibility() == View.VISIBLE) && (msg_Text.getVisibility() == View.VISIBLE 
				|| scrollView.getVisibility() == View.VISIBLE
				|| buttonLeft.getVisibility() == View.VISIBLE
				|| buttonRight.getVisibility() == View.VISIBLE
				|| buttonCenter.getVisibility() == View.VISIBLE))
				line_0.setVisibility(View.VISIBLE);
			// line_1 needs both body content (message or scroll view) and at least one visible
			// button.
			if((msg_Text.getVisibility() == View.VISIBLE 
					|| scrollView.getVisibility() == View.VISIBLE) && 
					(buttonLeft.getVisibility() == View.VISIBLE
				|| buttonRight.getVisibility() == View.VISIBLE
				|| buttonCenter.getVisibility() == View.VISIBLE))
				line_1.setVisibility(View.VISIBLE);
		}
		show();
		return this;
	}
	

    /**
     * Static and holding the dialog weakly, so queued messages do not keep the dialog reachable
     * through this handler.
     */
    public static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the but_Left/but_Right/but_Center constant

        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Button messages carry what 0xf0 to 0xf2 and obj as the caller's listener; the
            // dismiss message carries what 1 and obj as the dialog.
            switch (msg.what) {

                case but_Left:
                case but_Right:
                case but_Center:
                	((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                // The dismiss path uses the strong reference carried in msg.obj, not the weak one,
                // so the dialog stays reachable until this message runs.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
	
}
