/*
 * Compound row showing a label and a value, inflated from view_common_select and filled from the
 * selectLabel and selectValue XML attributes; setters and getters then read and write the two text
 * views directly.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class SelectinfoView extends LinearLayout{
	private TextView titleName;
	private TextView titleMessage;
	private String labelText;
	private String inputText;
	/**
	 * Inflates nothing, so titleName and titleMessage stay null and the accessors below need the
	 * attribute constructor.
	 */
	public SelectinfoView(Context context) {
		super(context);
	}

	public SelectinfoView(final Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_common_select,this);
		
		titleName = (TextView)findViewById(R.id.common_title_tv);
		titleMessage = (TextView)findViewById(R.id.common_input_tv);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.button_resourse);
		labelText = typedArray.getString(R.styleable.button_resourse_selectLabel);
		inputText = typedArray.getString(R.styleable.button_resourse_selectValue);
        titleName.setText(labelText);
        titleMessage.setText(inputText);
		typedArray.recycle();
	}


	public void setLaberText(String label){
		titleName.setText(label);
	}
	
	public void setMessageText(String message){
		titleMessage.setText(message);
	}
	
	/**
	 * Returns the text currently shown, so it reflects both the XML value and any later
	 * setLaberText call.
	 */
	public String getLaberText(){
		return titleName.getText().toString();
	}
	
	public String getMessageText(){
		return titleMessage.getText().toString();
	}
	

}
