/*
 * Opens the disclosure tab of MainActivity against the local server and checks its list. It checks
 * the action bar title and, for the first two rows, a visible publisher block with name and time
 * and a square video area. It then brings a later row in so the first leaves the screen, turns the
 * device to landscape and expects the action bar to stay visible.
 */
package com.selrotia.holly.disclosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisclosureTest {

	@Before
	public void setUp() throws Exception {
		// The server must be up before the activity asks for disclosures.
		Host.server();
	}

	@Test
	public void disclosureTabListsVideosUnderTheirPublishers() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_disclosure).performClick();
		String tag = main.getString(R.string.tab_disclosure);
		// The tab's fragment is found by the tag its title string gives. It is used only once its
		// view exists.
		Host.waitFor("disclosure tab", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		assertEquals(main.getString(R.string.disclosure), ((TextView) main.getActionBar().getCustomView()).getText().toString());
		RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag)
				.getView().findViewById(R.id.recycler_view);
		Host.waitFor("disclosures", () -> list.getAdapter().getItemCount() > 1);

		for (int i = 0; i < 2; i++) {
			// The loop index is copied into a final local so the lambda can use it.
			int position = i;
			list.scrollToPosition(position);
			// scrollToPosition lays the row out later, so the test waits for its holder before
			// reading it.
			Host.waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(position) != null);
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			assertTrue(row instanceof DisclosureItemView);
			assertEquals(View.VISIBLE, row.findViewById(R.id.rlayout_publisher).getVisibility());
			assertTrue(((TextView) row.findViewById(R.id.tv_publisher_name)).getText().length() > 0);
			assertTrue(((TextView) row.findViewById(R.id.tv_publish_time)).getText().length() > 0);
			View video = row.findViewById(R.id.rlayout_video);
			// Width equal to height means the video area of each disclosure row is square.
			assertEquals(video.getWidth(), video.getHeight());
		}

		// the selected row (none yet: the first) has left the screen; turning the device keeps the list
		Host.row(list, 2);
		// No view at position 0 confirms the first row is off screen before the turn.
		assertNull(list.getLayoutManager().findViewByPosition(0));
		Host.turn(main, "+land");
		assertTrue(main.getActionBar().isShowing());
	}
}
