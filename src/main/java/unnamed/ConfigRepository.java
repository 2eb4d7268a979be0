/*
 * Downloads config.json from the lobby URL through FileDownloader, parses it with Gson into a
 * Configuration, keeps it for getConfig and hands it to the callback. The URL is read from the
 * settings once, in the constructor.
 */
package unnamed;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.realtimegaming.androidnative.model.cdn.Configuration;
import com.realtimegaming.androidnative.model.cdn.config.GameConfig;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/** The lobby's configuration, downloaded as an init file from the lobby's host */
public class ConfigRepository {
	private final FileDownloader fileDownloader;
	private final String url;
	private Configuration config;

	public ConfigRepository(FileDownloader fileDownloader, SettingsStore settings) {
		this.fileDownloader = fileDownloader;
		url = settings.getLobbyUrl() + "/config.json";
	}

	public void fetch(final Callback<Configuration> callback) {
		// Force is on, so each fetch downloads again instead of reusing the stored copy, and no
		// checksum is asked for. The listener runs on the downloader's thread, so the callback
		// does too.
		fileDownloader.download(url, "config", true, false, new FileDownloader.DownloadListener() {
			@Override
			public void onDownloadComplete(String url, String fileUri, String checksum) {
				// fileUri is a file: URI made by Uri.fromFile; getPath turns it back into a path
				// that FileReader accepts.
				try(Reader reader = new FileReader(Uri.parse(fileUri).getPath())) {
					config = new Gson().fromJson(reader, Configuration.class);
				} catch(IOException | JsonParseException e) {
					// An unreadable file and invalid JSON both report MALFORMED_JSON, and config
					// keeps its earlier value.
					callback.onError(new LobbyError(ErrorCode.MALFORMED_JSON));
					return;
				}
				// Called outside the try, so a JsonParseException thrown by the callback is not
				// reported as MALFORMED_JSON.
				callback.onLoaded(config);
			}

			@Override
			public void onDownloadFailed(String url, FileDownloader.DownloadError error) {
				// Every download failure maps to NOT_FOUND, whatever its cause.
				callback.onError(new LobbyError(ErrorCode.NOT_FOUND));
			}
		});
	}

	public GameConfig getConfig() {
		// Null until a fetch has parsed a file.
		return config == null ? null : config.getGameConfig();
	}
}
