/*
 * Shows a menu of seven tappable rows, and one click handler picks the action by comparing the
 * tapped view's id with each row's id. The concerts and palimpsest rows fetch a link through
 * GalleryApi.requestItem on their first tap, keep it in a field and open it with
 * AppUtils.openLink; later taps open the kept link without a request. The gallery, social,
 * contacts and frequencies rows start their own activities with a slide transition, and the
 * website row opens a fixed address. onCreateView has to run before any click, because it assigns
 * the row views, registers the listener and creates the loading dialog that the fetch paths use.
 */
package app.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltelio.radiobruno.Activities.Activities_Gallery.Act_gallery;
import com.soltelio.radiobruno.Activities.Activities_More.Act_contacts;
import com.soltelio.radiobruno.Activities.Activities_More.Act_frequencies;
import com.soltelio.radiobruno.Activities.Activities_More.Act_socials;
import com.soltelio.radiobruno.R;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.LoadingDialog;
import com.soltelio.radiobruno.CC.ScreenUtils;

import app.cache.GalleryApi;
import app.cache.listener.ItemCallback;
import app.cache.model.TextField;
import app.cache.model.GalleryItem;
import app.cache.model.ItemResponse;

public class MoreFragment extends Fragment implements View.OnClickListener{

    //Layouts
    private RelativeLayout concertsLayout, socialLayout, galleryLayout,
            contactsLayout, frequenciesLayout, websiteLayout, palimpsestLayout;

    //TextViews
    private TextView concertsText, socialText, galleryText,
            contactsText, frequenciesText, websiteText, palimpsestText;

    /**
     * One loading dialog shared by both link fetches; it is shown when a request is issued and
     * dismissed from that request's success or error callback.
     */
    private LoadingDialog progressDialog;

    /**
     * Links fetched for the concerts and palimpsest rows; null means not fetched yet, and they are
     * kept only as long as this fragment instance lives.
     */
    private String concertsLink, palimpsestLink;

    /**
     * Each row has its own independent if rather than an else-if chain; since every row was found
     * by a different R.id, at most one branch matches a given tap.
     */
    @Override
    public void onClick(View view) {

        //Concerts
        if(view.getId() == concertsLayout.getId()){

            // A null link means no earlier tap has fetched it successfully, so the item is
            // requested; otherwise the stored link is opened straight away.
            if(concertsLink == null) {

                GalleryApi.requestItem(getActivity(),
                        null, 342L, true, true, new ItemCallback() {
                            @Override
                            public void onResult(ItemResponse result) {

                                // The callback can arrive after the fragment has lost its
                                // activity, and getActivity() and getString() both need one, so
                                // the work is skipped in that case.
                                if (!isDetached() && getActivity() != null) {

                                    // Only the first returned item is read, and its "link" field
                                    // is cast to TextField; the value is stored before opening so
                                    // the next tap takes the cached path.
                                    GalleryItem galleryItem = result.getItems().get(0);
                                    TextField link = (TextField) galleryItem.getFields().get("link");
                                    concertsLink = link.getValue();

                                    AppUtils.openLink(getActivity(), concertsLink, getString(R.string.concerts));
                                    // The dialog is dismissed only after the link has been handed
                                    // to openLink.
                                    AppUtils.dismissDialog(getActivity(), progressDialog);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // On failure the message is shown and the dialog is closed;
                                // concertsLink stays null, so the next tap sends the request
                                // again.
                                if (!isDetached() && getActivity() != null) {
                                    ScreenUtils.showMessage(getActivity(), message);
                                    progressDialog.dismiss();
                                }
                            }
                        });

                // The dialog covers the wait between issuing the request and its callback.
                progressDialog.show();

            } else{
                // Cached path: no dialog and no request.
                AppUtils.openLink(getActivity(), concertsLink, getString(R.string.concerts));
            }
        }

        //Palimpsest
        if(view.getId() == palimpsestLayout.getId()){

            // Same flow as the concerts row, with its own item id, its own cached field and the
            // palimpsest title.
            if(palimpsestLink == null) {
                GalleryApi.requestItem(getActivity(),
                        null, 343L, true, true, new ItemCallback() {
                            @Override
                            public void onResult(ItemResponse result) {

                                if (!isDetached() && getActivity() != null) {

                                    GalleryItem galleryItem = result.getItems().get(0);
                                    TextField link = (TextField) galleryItem.getFields().get("link");
                                    palimpsestLink = link.getValue();

                                    AppUtils.openLink(getActivity(), palimpsestLink, getString(R.string.palimpsest));
                                    AppUtils.dismissDialog(getActivity(), progressDialog);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                if (!isDetached() && getActivity() != null) {
                                    ScreenUtils.showMessage(getActivity(), message);
                                    progressDialog.dismiss();
                                }
                            }
                        });

                progressDialog.show();

            } else{
                AppUtils.openLink(getActivity(), palimpsestLink, getString(R.string.palimpsest));
            }
        }

        //Gallery
        if(view.getId() == galleryLayout.getId()){
            // The pending-transition override right after startActivity slides the new screen in
            // from the right and the current one out to the left; the same pair is used by all
            // four activity rows.
            startActivity(new Intent(getActivity(), Act_gallery.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
        //Social
        if(view.getId() == socialLayout.getId()){
            startActivity(new Intent(getActivity(), Act_socials.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }

        //Contacts
        if(view.getId() == contactsLayout.getId()){
            startActivity(new Intent(getActivity(), Act_contacts.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }

        //Frequencies
        if(view.getId() == frequenciesLayout.getId()){
            startActivity(new Intent(getActivity(), Act_frequencies.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }

        //Website
        if(view.getId() == websiteLayout.getId()){
            // The website row opens a fixed address and needs no request or caching.
            AppUtils.openLink(getActivity(), "https://www.station.example/", getString(R.string.website));
        }

    }

    /**
     * Inflates the layout, binds the seven rows and their labels, widens the label padding on tall
     * screens, registers this fragment as the click listener and creates the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.frag_more, container, false);

        //Main Layouts
        concertsLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_concerts);
        palimpsestLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_palimpsest);
        galleryLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_gallery);
        socialLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_social);
        contactsLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_contacts);
        frequenciesLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_frequencies);
        websiteLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout_website);

        //TextViews
        concertsText = (TextView) rootView.findViewById(R.id.more_txt_concerts);
        palimpsestText = (TextView) rootView.findViewById(R.id.more_txt_palinsest);
        galleryText =(TextView) rootView.findViewById(R.id.more_txt_gallery);
        socialText =(TextView) rootView.findViewById(R.id.more_txt_social);
        contactsText = (TextView) rootView.findViewById(R.id.more_txt_contacts);
        frequenciesText = (TextView) rootView.findViewById(R.id.more_txt_frequencies);
        websiteText = (TextView) rootView.findViewById(R.id.more_txt_website);

        //Adjust text padding
        if(AppUtils.isTallScreen(getActivity())){

            // On tall screens only the top and bottom padding of each label is replaced with this
            // dimension; the left and right padding are read back and kept.
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_mmlarge);

            //Change padding
            concertsText.setPadding(concertsText.getPaddingLeft(), padding, concertsText.getPaddingRight(), padding);
            palimpsestText.setPadding(palimpsestText.getPaddingLeft(), padding, palimpsestText.getPaddingRight(), padding);
            frequenciesText.setPadding(frequenciesText.getPaddingLeft(), padding, frequenciesText.getPaddingRight(), padding);
            galleryText.setPadding(galleryText.getPaddingLeft(), padding, galleryText.getPaddingRight(), padding);
            socialText.setPadding(socialText.getPaddingLeft(), padding, socialText.getPaddingRight() ,padding);
            contactsText.setPadding(contactsText.getPaddingLeft(), padding, contactsText.getPaddingRight(), padding);
            websiteText.setPadding(websiteText.getPaddingLeft(), padding, websiteText.getPaddingRight(), padding);
        }


        //Setup listeners
        concertsLayout.setOnClickListener(this);
        // Every row reports to this fragment's onClick, which tells them apart by id.
        palimpsestLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        frequenciesLayout.setOnClickListener(this);
        socialLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);

        // The dialog must exist before the first tap reaches onClick, so it is created here
        // together with the listeners.
        progressDialog = new LoadingDialog(getActivity());

        return rootView;
    }

}
