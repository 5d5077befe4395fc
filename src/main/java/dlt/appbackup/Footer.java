/*
 * Wires the two halves of a footer bar, found by id in the hosting activity's layout, to a single
 * callback. Each constructor looks up the same four views, optionally sets the left and right
 * labels, and registers this object as the click handler of both halves. Clicks are passed to the
 * OnClickListner given to setOnClickListner, so until one is set they are dropped.
 */
package dlt.appbackup;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Footer implements View.OnClickListener
{
	private  LinearLayout layoutLeft, layoutRight;
	private TextView txtViewRight, txtViewLeft;
	private OnClickListner clickListner;
	private String strLeftTxt, strRightTxt;
	/**
	 * Leaves both labels as the layout defines them, so both getters return null until a setter is
	 * called.
	 */
	public Footer(Activity context)
	{
		layoutLeft = context.findViewById(R.id.layoutLeft);
		layoutRight = context.findViewById(R.id.layoutRight);
		txtViewRight = context.findViewById(R.id.txtViewRight);
		txtViewLeft = context.findViewById(R.id.txtViewLeft);
		
		layoutLeft.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
	}
	
	public Footer(Activity context, String strRightTxt)
	{
		layoutLeft = context.findViewById(R.id.layoutLeft);
		layoutRight = context.findViewById(R.id.layoutRight);
		txtViewRight = context.findViewById(R.id.txtViewRight);
		txtViewLeft = context.findViewById(R.id.txtViewLeft);
		
		this.strRightTxt = strRightTxt;
		txtViewRight.setText(strRightTxt);
		
		layoutLeft.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
	}
	
	public Footer(Activity context, String strLeftTxt, String strRightTxt)
	{
		layoutLeft = context.findViewById(R.id.layoutLeft);
		layoutRight = context.findViewById(R.id.layoutRight);
		txtViewRight = context.findViewById(R.id.txtViewRight);
		txtViewLeft = context.findViewById(R.id.txtViewLeft);
		
		this.strLeftTxt = strLeftTxt;
		txtViewLeft.setText(strLeftTxt);
		
		this.strRightTxt = strRightTxt;
		txtViewRight.setText(strRightTxt);
		
		layoutLeft.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
	}

	public String getStrLeftTxt() 
	{
		return strLeftTxt;
	}

	public void setStrLeftTxt(String strLeftTxt)
	{
		this.strLeftTxt = strLeftTxt;
		txtViewLeft.setText(strLeftTxt);
	}

	public String getStrRightTxt() 
	{
		return strRightTxt;
	}

	public void setStrRightTxt(String strRightTxt) 
	{
		this.strRightTxt = strRightTxt;
		txtViewRight.setText(strRightTxt);
	}

	/**
	 * Receives the tapped half, so the receiver tells left from right by its id, R.id.layoutLeft
	 * or R.id.layoutRight.
	 */
	public  interface OnClickListner 
	{
		public void onClickFooter(View v);
	}

	public void setOnClickListner(OnClickListner clickListner) 
	{
		this.clickListner = clickListner;
	}
	
	/**
	 * Called for both halves; v is the tapped layout itself, not its text view.
	 */
	@Override
	public void onClick(View v) 
	{
		if(clickListner != null && clickListner instanceof OnClickListner)
		{
			clickListner.onClickFooter(v);
		}
	}
}
