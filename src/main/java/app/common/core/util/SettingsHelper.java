package app.common.core.util;

/**
 * The app's one settings holder, handed to the setup wizard's listeners.
 */
public class SettingsHelper {

    private static final SettingsHelper INSTANCE = new SettingsHelper();

    private SettingsHelper() {
    }

    public static SettingsHelper getInstance() {
        return INSTANCE;
    }
}
