/*
 * Tests PopupDialog on a bare Robolectric Activity. The popup is showing as soon as it is
 * constructed. setTitle and getContent work on the views custom_dialog_title and
 * custom_dialog_content. Each set...Button call appends a button to custome_dialog_button_layout
 * in call order. Xinyd.PACKAGE_NAME is set first because id() resolves the views in that package.
 */
package com.bravalio.platform.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {

	@Test
	public void showsTitleReturnsTypedContentAndRunsItsButtonsInOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Xinyd.PACKAGE_NAME = activity.getPackageName();
		PopupDialog popup = new PopupDialog(activity);
		// No show() is called; the constructor alone puts the popup up as the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		popup.setTitle("Rename");
		TextView title = dialog.findViewById(id(activity, "custom_dialog_title"));
		assertEquals("Rename", title.getText().toString());
		((EditText) dialog.findViewById(id(activity, "custom_dialog_content"))).setText("hero");
		assertEquals("hero", popup.getContent());

		final List<String> clicked = new ArrayList<String>();
		// The listeners record their clicks, so the test can check that each button runs its own
		// listener, in click order.
		popup.setPositiveButton("OK", v -> clicked.add("ok"));
		popup.setNegativeButton("Cancel", v -> clicked.add("cancel"));
		LinearLayout buttons = dialog.findViewById(id(activity, "custome_dialog_button_layout"));
		assertEquals(2, buttons.getChildCount());
		assertEquals("OK", ((Button) buttons.getChildAt(0)).getText().toString());
		assertEquals("Cancel", ((Button) buttons.getChildAt(1)).getText().toString());
		assertEquals(20, ((LinearLayout.LayoutParams) buttons.getChildAt(1).getLayoutParams()).leftMargin);
		buttons.getChildAt(0).performClick();
		buttons.getChildAt(1).performClick();
		assertEquals(List.of("ok", "cancel"), clicked);

		// dismiss() takes that same dialog down.
		popup.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aNegativeButtonSetFirstComesFirst() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Xinyd.PACKAGE_NAME = activity.getPackageName();
		PopupDialog popup = new PopupDialog(activity);
		// Null listeners are accepted. The reversed order shows that position, not positive or
		// negative, decides the margin: the first button gets 0, the second 20.
		popup.setNegativeButton("Cancel", null);
		popup.setPositiveButton("OK", null);
		LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(id(activity, "custome_dialog_button_layout"));
		assertEquals("Cancel", ((Button) buttons.getChildAt(0)).getText().toString());
		assertEquals(0, ((LinearLayout.LayoutParams) buttons.getChildAt(0).getLayoutParams()).leftMargin);
		assertEquals("OK", ((Button) buttons.getChildAt(1)).getText().toString());
	}

	/**
	 * getIdentifier gives 0 when the name is not found in that package.
	 */
	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", Xinyd.PACKAGE_NAME);
	}
}
