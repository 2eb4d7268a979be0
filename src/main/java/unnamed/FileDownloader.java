/*
 * Downloads a URL into root/folder/<last path segment> on a new thread per call and reports the
 * result to the listener on that thread. A file already there is reused unless force is set. The
 * bytes first go to a .part file that is then moved over the target, so a failed copy leaves an
 * existing file untouched. With checksum set, the file's SHA-256 is computed afterwards and passed
 * on as hex.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/** Downloads files into folders of the app's storage, each on its own thread */
public class FileDownloader {
	private final File root;

	public FileDownloader(Context context) {
		root = context.getFilesDir();
	}

	/**
	 * @param force download even when the file is there already
	 * @param checksum hand the listener the file's SHA-256, else null
	 */
	public void download(final String url, String folder, final boolean force, final boolean checksum, final DownloadListener listener) {
		// Only the URL's last path segment names the file, so a/config.json and b/config.json
		// share one file within a folder.
		final File file = new File(new File(root, folder), fileName(url));
		new Thread(() -> {
			String sum = null;
			try {
				if(force || !file.exists()) {
					File part = new File(file.getPath() + ".part");
					// Creates the folder on first use, before the copy needs it.
					file.getParentFile().mkdirs();
					try(InputStream in = new URL(url).openStream()) {
						Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				if(checksum) {
					byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
					// BigInteger with signum 1 reads the 32-byte digest as unsigned, and %064x
					// pads with leading zeros to exactly 64 hex digits, two per byte.
					sum = String.format("%064x", new BigInteger(1, digest));
				}
			} catch(IOException | GeneralSecurityException e) {
				// A failed copy, move, read or digest reports IO_ERROR, and no completion follows.
				listener.onDownloadFailed(url, DownloadError.IO_ERROR);
				return;
			}
			// Without force, this can be a file an earlier download left there.
			listener.onDownloadComplete(url, Uri.fromFile(file).toString(), sum);
		}).start();
	}

	public void deleteDownload(String url) {
		// The download's folder is not known here, so the name is deleted from every folder under
		// root.
		for(File folder : root.listFiles()) {
			new File(folder, fileName(url)).delete();
		}
	}

	private static String fileName(String url) {
		return Uri.parse(url).getLastPathSegment();
	}

	public enum DownloadError {
		IO_ERROR
	}

	public interface DownloadListener {
		void onDownloadComplete(String url, String fileUri, String checksum);

		void onDownloadFailed(String url, DownloadError error);
	}
}
