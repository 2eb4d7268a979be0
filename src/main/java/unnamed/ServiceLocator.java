/*
 * Static holder of one object graph built from a Context. The constructor creates each service in
 * dependency order and publishes itself as component, and the static getters read from it. init
 * must run first, or component is null and the getters throw NullPointerException.
 */
package unnamed;

import android.content.Context;

/** Creates the app's single instances once, from the app's Context, and hands them out */
public class ServiceLocator {
	private static ServiceLocator component;

	private final Context context;
	private final PrefStore<PrefKey> prefStore;
	private final SettingsStore settingsStore;
	private final FileDownloader fileDownloader;
	private final ConfigRepository configRepository;
	private final LobbyConnection lobbyConnection;
	private final MenuRepository menuRepository;
	private final UserSession userSession;
	private final MenuPresenter menuPresenter;
	private final GameMenu gameMenu;
	private final UpdateChecker updateChecker;

	private ServiceLocator(Context context) {
		// Set first, so component already points to this instance while the rest of the
		// constructor runs.
		component = this;
		this.context = context;
		prefStore = new PrefStore<>(context);
		// Runs once per new ServiceLocator; a second one in the same process reads the version
		// this one stored, so its first-boot flag is false.
		VersionUtil.onStart(context, prefStore);
		// Order matters: SettingsStore needs prefStore, ConfigRepository needs the downloader and
		// settings, and MenuRepository and UserSession share the one LobbyHubClient.
		settingsStore = new SettingsStore(prefStore);
		fileDownloader = new FileDownloader(context);
		configRepository = new ConfigRepository(fileDownloader, settingsStore);
		lobbyConnection = new LobbyHubClient();
		menuRepository = new MenuRepository(lobbyConnection);
		userSession = new UserSession(lobbyConnection);
		menuPresenter = new MenuPresenter();
		gameMenu = new GameListProvider();
		updateChecker = new UpdateManager(context);
	}

	public static synchronized void init(Context context) {
		// A new graph is built only on first use or for a different Context; the same Context
		// keeps every instance. synchronized stops two threads building at once.
		if(component == null || component.context != context) {
			new ServiceLocator(context);
		}
	}

	public static ServiceLocator getComponent() {
		return component;
	}

	/**
	 * An instance getter, reached through getComponent, unlike the static ones.
	 */
	public PrefStore<PrefKey> getPrefStore() {
		return prefStore;
	}

	public static SettingsStore settingsStore() {
		return component.settingsStore;
	}

	public static FileDownloader fileDownloader() {
		return component.fileDownloader;
	}

	public static ConfigRepository configRepository() {
		return component.configRepository;
	}

	public static LobbyConnection lobbyConnection() {
		return component.lobbyConnection;
	}

	public static MenuRepository menuRepository() {
		return component.menuRepository;
	}

	public static UserSession userSession() {
		return component.userSession;
	}

	public static MenuPresenter getMenuPresenter() {
		return component.menuPresenter;
	}

	public static GameMenu gameMenu() {
		return component.gameMenu;
	}

	public static UpdateChecker updateChecker() {
		return component.updateChecker;
	}
}
