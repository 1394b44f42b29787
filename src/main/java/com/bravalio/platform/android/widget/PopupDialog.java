/*
 * Builds and immediately shows a dialog whose window content is a layout looked up by resource
 * name, then lets callers set its title, read the text typed into its edit field and append click
 * buttons to a button row. The constructor caches the title, edit and button-row views, so every
 * other method acts on that one shown dialog until dismiss is called.
 */
package com.bravalio.platform.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd;

public class PopupDialog {
	Context context;
	AlertDialog aDialog;
	TextView titleView;
	EditText content;
	LinearLayout buttonLayout;
	public PopupDialog(Context context){
		this.context=context;
		aDialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView so the dialog installs its own layout first and the
		// custom layout then replaces it, rather than being overwritten later.
		aDialog.show();
		Window window = aDialog.getWindow();
		window.setContentView(context.getResources().getIdentifier("com_bravalio_custom_dialog", "layout", Xinyd.PACKAGE_NAME));
		titleView=(TextView) window.findViewById(context.getResources().getIdentifier("custom_dialog_title", "id", Xinyd.PACKAGE_NAME));
		content=(EditText)window.findViewById(context.getResources().getIdentifier("custom_dialog_content", "id", Xinyd.PACKAGE_NAME));
		buttonLayout=(LinearLayout)window.findViewById(context.getResources().getIdentifier("custome_dialog_button_layout", "id", Xinyd.PACKAGE_NAME));
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public String getContent(){
		return content.getEditableText().toString();
	}
	
	public void setPositiveButton(String text,View.OnClickListener clickListener){
		Button button=new Button(context);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setText(text);
		// The single-argument setTextSize takes scaled pixels.
		button.setTextSize(20.0f);
		button.setOnClickListener(clickListener);
		buttonLayout.addView(button);
	}
	
	public void setNegativeButton(String text,View.OnClickListener clickListener){
		Button button=new Button(context);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setText(text);
		button.setTextSize(20.0f);
		button.setOnClickListener(clickListener);
		// With buttons already present, the negative button goes in at index 1 with a 20-pixel
		// left margin, so after one positive button the row reads positive, negative; with none it
		// becomes the sole, unmargined first child.
		if(buttonLayout.getChildCount()>0){
			params.setMargins(20, 0, 0, 0);
			button.setLayoutParams(params);
			buttonLayout.addView(button,1);
		}else{
			button.setLayoutParams(params);
			buttonLayout.addView(button);
		}		
	}
	
	public void dismiss(){
		aDialog.dismiss();
	}
}
