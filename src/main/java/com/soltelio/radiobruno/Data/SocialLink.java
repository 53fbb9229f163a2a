/*
 * Serializable description of one social link: title, subtitle, url, icon and two flags. Its
 * values are set only by the constructor and exposed read-only, so an instance does not change
 * after it is built.
 */
package com.soltelio.radiobruno.Data;

import java.io.Serializable;

public class SocialLink implements Serializable {

    private String title;
    private String url;
    private String icon;
    private String subtitle;
    private boolean visible, enabled;

    /**
     * The argument order (title, subtitle, url, enabled, visible, icon) differs from the field
     * order, so callers must match it exactly because several arguments share a type.
     */
    public SocialLink(String title, String subtitle, String url, boolean enabled, boolean visible, String icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.enabled = enabled;
        this.visible = visible;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

}
