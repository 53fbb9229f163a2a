/*
 * Supplies a View together with its enabled and visible state.
 */
package app.ui;

import android.view.View;

public interface ViewProvider {
    boolean isEnabled();

    boolean isVisible();

    View getView();
}
