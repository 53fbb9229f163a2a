/*
 * Constructing a ViewGuide is the whole action: the constructor checks the provider once and, if
 * the check passes, has a new HideController show with HIDE_DELAY.
 */
package app;

import app.ui.ViewProvider;
import app.ui.runnable.HideController;

/**
 * Points the user at the provider's view with a short-lived hint. Nothing is shown unless the
 * provider says the view is enabled and visible.
 */
public class ViewGuide {

    private static final long HIDE_DELAY = 3000;

    public ViewGuide(ViewProvider provider) {
        if (provider.isEnabled() && provider.isVisible()) {
            new HideController(provider.getView()).show(HIDE_DELAY);
        }
    }
}
