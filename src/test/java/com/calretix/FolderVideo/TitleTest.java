package com.calretix.FolderVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 9: the playlists screen and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	@Test
	public void launcherShowsPlaylists() {
		Host h = new Host();
		h.launch();
		h.click("buttonAgree");
		h.answer(true);
		assertTrue(h.front() instanceof ListTitle);
		assertTrue(h.find("launcherList") instanceof ListView);
	}
}
