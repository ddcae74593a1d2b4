/*
 * Stand-in for the yogurt.apps.utils helper library, which no registry serves: turns a
 * left-to-right screen into a right-to-left one, a view at a time. The RelativeLayout rules
 * apply to views whose parent is a RelativeLayout.
 */
package yogurt.apps.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RTLHelper
{
	/** Right-aligns the text, keeping its vertical gravity. */
	public static void maketxtRTL(TextView textView)
	{
		int vertical = textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		textView.setGravity(vertical | Gravity.RIGHT);
	}

	/** Puts the view to the left of the anchor instead of to its right. */
	public static void toLeftOf(View view, int anchorId)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.removeRule(RelativeLayout.RIGHT_OF);
		params.addRule(RelativeLayout.LEFT_OF, anchorId);
		view.setLayoutParams(params);
	}

	/** Aligns the view with its parent's right edge instead of its left edge. */
	public static void alignParentRight(View view)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.setLayoutParams(params);
	}

	public static void setMargin(View view, int left, int top, int right, int bottom)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}
}
