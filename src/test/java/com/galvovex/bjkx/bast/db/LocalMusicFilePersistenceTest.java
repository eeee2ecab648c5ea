package com.galvovex.bjkx.bast.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvovex.bjkx.bast.entity.Bookmark;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.testing.FreshDevice;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicFilePersistenceTest {
	@Rule
	public final FreshDevice device = new FreshDevice();
	/**
	 * Built when the test instance is created; each test calls open() before its first use.
	 */
	private final LocalMusicFilePersistence songs = new LocalMusicFilePersistence(RuntimeEnvironment.getApplication());

	/**
	 * Every column gets a non-default value, so the read-back after update shows the whole row was
	 * written, not only the name.
	 */
	static MusicFile song(String id, String name) {
		MusicFile music = new MusicFile();
		music.setId(id);
		music.setSong_name(name);
		music.setFilePath("/sdcard/music/" + id + ".mp3");
		music.setFileSize(4096);
		music.setType(1);
		music.setLimit(30);
		return music;
	}

	static Expression idIs(String id) {
		Expression e = new Expression();
		e.eq(DatabaseHelper.MusicFileColumns.id.toString(), id);
		return e;
	}

	@Test
	public void songIsStoredUpdatedAndDeleted() {
		songs.open();
		assertTrue(songs.insert(song("s1", "茉莉花")) > 0);
		assertTrue(songs.insert(song("s2", "小河淌水")) > 0);

		// The update goes by id and returns the number of rows changed: 1 for "s1".
		assertEquals(1, songs.update("s1", song("s1", "茉莉花(新)")));
		MusicFile stored = (MusicFile) songs.query(idIs("s1")).get(0);
		assertEquals("茉莉花(新)", stored.getSong_name());
		assertEquals("/sdcard/music/s1.mp3", stored.getFilePath());
		assertEquals(4096, stored.getFileSize());
		assertEquals(1, stored.getType());
		assertEquals(30, stored.getLimit());

		assertEquals(1, songs.delete(idIs("s1")));
		// An empty Expression matches every row; only "s2" is left.
		assertEquals(1, songs.query(new Expression()).size());
	}

	@Test
	public void bookmarkIsDeletedByItsRowId() {
		BookmarkPersistence bookmarks = new BookmarkPersistence(RuntimeEnvironment.getApplication());
		bookmarks.open();
		Bookmark bookmark = new Bookmark();
		bookmark.setMagId("MAG-2014-01");
		bookmark.setPosition(12);
		bookmark.setDescription("第二篇");
		bookmark.setCreateTime(1388548800000L);
		bookmarks.insert(bookmark);

		Expression ofIssue = new Expression();
		ofIssue.eq(DatabaseHelper.BookmarkColumns.magId.toString(), "MAG-2014-01");
		Bookmark stored = (Bookmark) bookmarks.query(ofIssue).get(0);
		assertEquals(12, stored.getPosition());
		assertEquals("第二篇", stored.getDescription());

		// Deletes by the row id the store assigned, read back from the query rather than set by
		// the test.
		Expression byId = new Expression();
		byId.eq(DatabaseHelper.BookmarkColumns.id.toString(), stored.getBmId());
		assertEquals(1, bookmarks.delete(byId));
		assertEquals(0, bookmarks.query(ofIssue).size());
	}
}
