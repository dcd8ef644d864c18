/*
 * Contract for a checkable child inside a group: callbacks for its checked state, its group index
 * and focus selection, plus a listener to which it reports checked changes.
 */
package com.lorvorix.empire.common.view;

public interface ICheckableGroupChild {
	public void onCheckedIndexChanged(ICheckableGroupChild childView,int groupIndex);

	public void onCheckedChanged(boolean childChecked);

	public void onFocusSelectChanged(boolean selected);

	public void setOnChildCheckedChangeListener(OnChildCheckedChangeListener l);

	public boolean isChecked();

	public interface OnChildCheckedChangeListener {

		public void onChildCheckedChanged(ICheckableGroupChild child,
				boolean isChecked);

	}
}
