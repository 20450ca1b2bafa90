/*
 * A MouseView subclass for the tab layout that only passes its constructor arguments through.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;

public class TabMouseView extends MouseView {

	// === Init ============================================================
	public TabMouseView(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);
	}

}
