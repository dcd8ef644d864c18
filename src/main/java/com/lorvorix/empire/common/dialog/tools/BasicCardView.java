/*
 * A checkable card that a subclass fills by overriding getView(context, position). The constructor
 * adds that view and then looks up the toggle, arrow and tick by ID, so the returned view must
 * contain all three. The checked flag is mirrored onto those three widgets. setChecked also
 * reports the change to the group listener, while onCheckedChanged only updates the card itself.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.view.ICheckableGroupChild;

public class BasicCardView extends FrameLayout implements View.OnClickListener, ICheckableGroupChild {

	private OnChildCheckedChangeListener mGroupCheckedChangeListener;
	int mPosition = 0;
	private ToggleButton mToggle_btn;
	private boolean isChecked;
	
	
	public BasicCardView(Context context, int position) {
		super(context);
		mPosition = position;
		// getView is called from the base constructor, so a subclass's own field initializers have
		// not run yet when it builds the view.
		View mainView = getView(context,position);
		addView(mainView);
		mToggle_btn=(ToggleButton)BasicCardView.this.findViewById(R.id.item_toggle);
		mToggle_btn.setOnClickListener(this);
		
		BasicCardView.this.findViewById(R.id.item_arrow).setVisibility(View.GONE);
		
		isChecked= false;
		// The card at position 0 starts checked. No group listener is set yet at this point, so
		// setChecked only refreshes the widgets.
		if(position==0) {
			isChecked = true;
			setChecked(isChecked);
		}
	}


	protected  View getView(Context context, int position){
		return null;
	}
	
	public int getPosition() {
		return this.mPosition;
	}
	
	public void bindView(int count, int buildingType, int level) {
		
	}
	
	public void bindCardView() {
		
	}

	
	@Override
	public void onFocusSelectChanged(boolean isSelected) {
		
	}
	
	@Override
	public void onCheckedIndexChanged(ICheckableGroupChild triggerChild, int newIndex) {
	
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setOnChildCheckedChangeListener(OnChildCheckedChangeListener listener) {
		this.mGroupCheckedChangeListener = listener;
	}

	/**
	 * This is the path that notifies the group. A group pushing state back into the card should
	 * call onCheckedChanged instead, which skips the listener.
	 */
	public void setChecked(boolean isChecked) {
		onCheckedChanged(isChecked);
		if (null!=mGroupCheckedChangeListener) {
			mGroupCheckedChangeListener.onChildCheckedChanged(this, isChecked);
		}
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		this.isChecked = isChecked;
		refreshCheckkedState();
	}
	
	private void refreshCheckkedState(){
    	mToggle_btn.setChecked(this.isChecked);
		ImageView selected_flag = (ImageView)BasicCardView.this.findViewById(R.id.item_arrow);
		ImageView tick = (ImageView)BasicCardView.this.findViewById(R.id.item_tick);
		if (this.isChecked) {
			selected_flag.setVisibility(View.VISIBLE);
			tick.setVisibility(View.VISIBLE);
		} else {
			selected_flag.setVisibility(View.GONE);
			tick.setVisibility(View.GONE);
		}
    }
    

	/**
	 * Both branches end in setChecked(true), so the group listener is notified on every click,
	 * even when the card was already checked. The toggle's own click state is overwritten by the
	 * refresh.
	 */
	@Override
	public void onClick(View v) {
		// a click always leaves this card checked
		if (this.isChecked) {
			this.isChecked = false;
		}
		setChecked(!this.isChecked);
	}

}
