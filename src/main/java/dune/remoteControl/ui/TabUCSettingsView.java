/*
 * Tablet settings panel; it only forwards construction to the phone version.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;

public class TabUCSettingsView extends PhoneUCSettingsView
{
	public TabUCSettingsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
