package test.andrew.wow;

/**
 * What the navigation drawer tells its activity.
 */
public interface NavigationCallbacks {

    /** The user picked a language in the drawer; languageChanged is false when it was already in use. */
    void onLocaleChanged(boolean languageChanged);

    /** A button of a drawer dialog was tapped; 0 is the confirmed logout. */
    void onDialogButtonClicked(int index);
}
