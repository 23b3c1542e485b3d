/*
 * Checks that MoreListAdapterDecorator shows every row of the adapter it wraps and adds one extra
 * row after them while that row is enabled. The wrapped ArrayAdapter has three strings, so
 * positions 0 to 2 come from it and position 3 is the extra row, whose view holds more_text_view
 * showing the more_label string.
 */
package it.welbevex.andlib.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import peldatra.megalibreria.R;

@RunWith(RobolectricTestRunner.class)
public class MoreListAdapterDecoratorTest {

	@Test
	public void unaRigaInPiuPerAltriSpentaLeRigheDellAdattato() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayAdapter<String> libri = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				List.of("Il nome della rosa", "Il barone rampante", "Lezioni americane"));
		MoreListAdapterDecorator<String> altri = new MoreListAdapterDecorator<String>(activity, libri);
		ListView lista = new ListView(activity);

		// Three wrapped rows plus the extra one give a count of 4.
		assertEquals(4, altri.getCount());
		assertEquals("Il barone rampante", ((TextView) altri.getView(1, null, lista)).getText().toString());
		View ultima = altri.getView(3, null, lista);
		TextView testo = (TextView) ultima.findViewById(R.id.more_text_view);
		assertEquals(activity.getString(R.string.more_label), testo.getText().toString());
		assertEquals(View.VISIBLE, testo.getVisibility());
		// Handing the extra row's own view back as convertView must return that same view, so a
		// recycled extra row is reused rather than inflated again.
		assertSame(ultima, altri.getView(3, ultima, lista));
		// The extra row has no data of its own: its item is an empty string, its id is -1, and its
		// view type 1 keeps it apart from wrapped row 2, which has type 0.
		assertEquals("", altri.getItem(3));
		assertEquals(-1, altri.getItemId(3));
		assertEquals(1, altri.getItemViewType(3));
		assertEquals(0, altri.getItemViewType(2));
		assertTrue(altri.isEnabled(3));

		// With the extra row disabled the count drops back to the wrapped adapter's 3, and
		// position 2 still maps straight onto the wrapped adapter's last item.
		altri.setMoreEnabled(false);
		assertEquals(3, altri.getCount());
		assertEquals("Lezioni americane", altri.getItem(2));
		assertEquals("Lezioni americane", ((TextView) altri.getView(2, null, lista)).getText().toString());
		assertFalse(altri.isMoreEnabled());

		// A null wrapped adapter is refused when the decorator is built.
		assertThrows(IllegalArgumentException.class, () -> new MoreListAdapterDecorator<String>(activity, null));
	}
}
