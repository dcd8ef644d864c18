/*
 * Makes a whole row act as one checkbox. A click anywhere on the layout flips its own checked flag
 * and pushes the new value down to every Checkable in its view tree. Once listeners are attached,
 * a CheckBox inside the row reports user taps back up to it. Both paths notify the single
 * OnCheckedChangeListener. Child CheckBoxes get their listener only when
 * setOnCheckedChangeListener (or setChecked) walks the tree, so that call should come after the
 * children are added.
 */
package com.lorvorix.empire.common.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableLinearLayout v, boolean isChecked);
    }

	/**
	 * Installed through super in both constructors, so a tap on any part of the row toggles it.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick(View v) {
			CheckableLinearLayout.this.toggle();
		}
	};
	private boolean isChecked = false;
	private Set<Checkable> checkableChildren = new HashSet<Checkable>();
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	/**
	 * Mirrors a child CheckBox's change into the row's flag and forwards it to the row listener.
	 * It writes the field directly instead of calling setChecked, so other checkable children are
	 * left as they are.
	 */
	private CheckBox.OnCheckedChangeListener mCheckedChangeListener =  new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckableLinearLayout.this.isChecked = isChecked;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(CheckableLinearLayout.this, isChecked);
		    }			
		}
	};
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
		// Walks the current child tree once; CheckBoxes added later get no listener until this or
		// setChecked runs again.
		setCheckableChildrenListener(this);
    }
	
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the superclass version because this class's own setOnClickListener throws.
		super.setOnClickListener(buttonListener);
	}

	public CheckableLinearLayout(Context context) {
		super(context);
		super.setOnClickListener(buttonListener);
	}

	public void setOnClickListener(View.OnClickListener l) {
		// The click listener is reserved for toggling, and a second one would replace it.
		throw new UnsupportedOperationException("setOnClickListener(OnClickListener) is not supported in CheckableLinearLayout");
	}

	public void setChecked(boolean checked) {
		// An unchanged value returns early, so repeated calls fire no listener.
		if (this.isChecked != checked) {
			this.isChecked = checked;
			// update children without triggering their listener
			for(Checkable checkbox : findCheckableChildren()) {
				((CheckBox)checkbox).setOnCheckedChangeListener(null);
				// Runs with the child's listener removed just before, so this change does not come
				// back through mCheckedChangeListener. The listener is reattached right after,
				// which also wires children that never had it.
				checkbox.setChecked(checked);
				((CheckBox)checkbox).setOnCheckedChangeListener(mCheckedChangeListener);
			}
			
			// Fires once for the row, after all children are updated.
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(this, checked);
			}
		}
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void toggle() {
		setChecked(!isChecked);
	}

	private Set<Checkable> findCheckableChildren() {
		// The same set is reused and emptied on each search, so it reflects the tree as it is now.
		checkableChildren.clear();
		findCheckableChildren(this);
		return checkableChildren;
	}

	private void findCheckableChildren(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View c = viewGroup.getChildAt(i);
			// A Checkable is collected without looking inside it, so a checkable nested in another
			// checkable view is not reached; plain ViewGroups are searched recursively.
			if (c instanceof Checkable) {
				checkableChildren.add((Checkable) c);
			} else if (c instanceof ViewGroup) {
				findCheckableChildren((ViewGroup) c);
			}
		}
	}
	
	private void setCheckableChildrenListener(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof CheckBox) {
				CheckBox checkbox = (CheckBox) child;
				checkbox.setOnCheckedChangeListener(mCheckedChangeListener);
			} else if (child instanceof ViewGroup) {
				setCheckableChildrenListener((ViewGroup) child);
			}
		}
	}
}
