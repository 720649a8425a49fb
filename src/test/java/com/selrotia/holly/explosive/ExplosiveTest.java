/*
 * Seeds three uploads for a new user directly through HttpRequest, then opens My explosive from
 * the my tab's menu. It deletes two videos using the list's multi-choice mode. A long press on the
 * first row starts selection, a tap on the third row adds it, and the delete action leaves only
 * the middle video. Rows come newest first, so the first row is three and the third is one.
 */
package com.selrotia.holly.explosive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.model.UploadVideoResponse;
import com.selrotia.holly.model.UserInfo;
import com.selrotia.holly.util.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** "My explosive", opened from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class ExplosiveTest {

	@Test
	public void deleteTwoVideos() throws Exception {
		Host.server();
		// A fresh uid means the list holds only these three uploads.
		UserInfo user = Host.signIn("explosive-" + System.nanoTime(), null);
		File clip = File.createTempFile("clip", ".mp4");
		// Four bytes are enough for the upload to be accepted as the file part.
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24});
		for (String title : new String[] {"one", "two", "three"}) {
			Map<String, Object> params = new HashMap<>();
			params.put("uid", String.valueOf(user.userId));
			params.put("token", user.accesstoken);
			params.put("title", title);
			params.put("file", clip);
			// A null error field means the server accepted the upload.
			assertNull(new HttpRequest<>("http://127.0.0.1:8088/api/videos/upload", params, UploadVideoResponse.class).execute().data.error);
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_my).performClick();
		// Idling lets the my tab's fragment appear before list_my is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.list_my);
		// The menu item at position 1 opens ExplosiveActivity.
		menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
		ExplosiveActivity explosive = Host.next(main, ExplosiveActivity.class);
		ListView list = (ListView) explosive.findViewById(R.id.list_explosive);
		// Both the adapter count and the laid-out children must be 3, since the rows are read with
		// getChildAt next.
		Host.waitFor("my videos", () -> list.getCount() == 3 && list.getChildCount() == 3);

		// long press "three", then tap "one"
		View first = list.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 1000 ms apart and 5 px inside the row, form a long press.
		// 1000 ms is longer than the platform long-press timeout.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
		Host.idleFor(1000);
		now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
		// Once selection has started, a click toggles the item's checked state, so two items are
		// checked.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		assertEquals(2, list.getCheckedItemCount());
		// The delete item is found from the decor view because it is part of the window's action
		// bar, not the list.
		explosive.getWindow().getDecorView().findViewById(R.id.menu_delete).performClick();

		// Deletion is complete when one video remains.
		Host.waitFor("deletion", () -> list.getCount() == 1);
		assertEquals("two", ((ShortVideo) list.getItemAtPosition(0)).title);
	}
}
