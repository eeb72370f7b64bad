/*
 * Callback for reporting clicks on particular controls inside a list row, either with the views
 * and position or with only position and id.
 */
package com.torrero.driving.util;

import android.view.View;

/**指定listitem中的特殊控件*/
public interface ListItemClickHelp {
	public void onClick(View v, View parent, int position, int Id);
	public void onClick(int pos, int Id);
}
