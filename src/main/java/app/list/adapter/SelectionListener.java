/*
 * Callback that reports which SocialLink was chosen.
 */
package app.list.adapter;

import com.soltelio.radiobruno.Data.SocialLink;

public interface SelectionListener {
    void onSelect(SocialLink socialLink);
}
