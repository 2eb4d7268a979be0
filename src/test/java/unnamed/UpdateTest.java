package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UpdateChecker.UpdateState.*;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends LobbyTest {
	/**
	 * The listener may run off the test thread while the test reads the list.
	 */
	final List<UpdateChecker.UpdateState> states = new CopyOnWriteArrayList<>();

	UpdateChecker check(String config) throws Exception {
		start(config);
		UpdateChecker checker = ServiceLocator.updateChecker();
		checker.addListener(states::add);
		checker.start();
		// UPDATE_DETECTED counts as a step between states, so waiting ends at the first other
		// state; a checker that reports nothing times out after 10 s.
		await(() -> !states.isEmpty() && states.get(states.size() - 1) != UPDATE_DETECTED);
		return checker;
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		UpdateChecker checker = check(config("17.08.1.10", "17.08.1.6"));
		assertEquals(List.of(UPDATE_DETECTED, UPDATE_DOWNLOADED), states);
		assertFalse(checker.isForceUpdate());
		assertEquals("apk", Files.readString(new File(app.getFilesDir(), "updates/lobby.apk").toPath()));

		checker.installApk();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent must use a FileProvider content URI with a read grant rather than a
		// file path.
		assertEquals("content://eu.vegascasinoonline.androidnative.FileProvider/updates/lobby.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
	}

	@Test
	public void aFailedDownloadBelowTheMinimumIsForced() throws Exception {
		UpdateChecker checker = check(config("18", "18").replace("lobby.apk", "gone.apk"));
		assertEquals(List.of(UPDATE_DETECTED, UPDATE_DOWNLOAD_FAILED), states);
		assertTrue(checker.isForceUpdate());
	}

	@Test
	public void theSameVersionDeletesAnEarlierDownload() throws Exception {
		File earlier = new File(app.getFilesDir(), "updates/earlier.apk");
		earlier.getParentFile().mkdirs();
		assertTrue(earlier.createNewFile());
		prefs.put(PrefKey.APK_URL, "http://lobby.test/earlier.apk");
		check(config("17.08.1.6.0", "17"));
		assertEquals(List.of(UP_TO_DATE), states);
		assertFalse(earlier.exists());
		assertNull(prefs.get(PrefKey.APK_URL, null));
	}

	@Test
	public void theFirstStartAfterAnUpdateIsTold() throws Exception {
		prefs.put(PrefKey.APP_VERSION, "17.08.1.5");
		check(config("17.08.1.6", "17"));
		assertEquals(List.of(FIRST_BOOT_AFTER_UPDATE), states);
	}

	@Test
	public void missingVersionDataOrConfigIsAnError() throws Exception {
		UpdateChecker checker = check(config("17.09", ""));
		Files.delete(data.resolve("config.json"));
		checker.start();
		await(() -> states.size() == 2);
		assertEquals(List.of(ERROR, ERROR), states);
	}
}
