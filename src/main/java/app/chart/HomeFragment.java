/*
 * Shows a radio app's home screen: a square card for the main stream, an optional dismissible
 * evidence banner, and a horizontal list of the other streams. Its data arrives as a serialized
 * StreamingGroup and Evidence in the arguments, or later through broadcasts handled in deliver,
 * and showMain turns that data into the banner and the list adapter. Playback itself lives in the
 * hosting Act_home; this fragment only forwards taps to it and redraws the card from the playback
 * status and the latest metadata. The broadcast receiver exists only between onResume and onPause,
 * and onResume also repaints the status and metadata so the card is current before any broadcast
 * arrives.
 */
package app.chart;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity;
import com.soltelio.radiobruno.Activities.Activities_Player.Act_player_activity_draggable;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.CC.VuMeterUtils;
import com.soltelio.radiobruno.Data.Evidence;
import com.soltelio.radiobruno.Data.SingleStreaming;
import com.soltelio.radiobruno.Data.SocialLink;
import com.soltelio.radiobruno.Data.StreamingGroup;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import xyz.klinker.android.drag_dismiss.DragDismissIntentBuilder;

import app.list.adapter.StreamAdapter;
import app.cache.model.CachedResponse;
import app.cache.db.BroadcastHelper;
import app.cache.db.ResponseListener;

public class HomeFragment extends Fragment implements ResponseListener, View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the StreamingGroup and onCreate reads it back.
     */
    public static String ARG_STREAMS = "streams";
    /**
     * Bundle key for the Evidence shown in the banner; it may be absent, which leaves evidence
     * null.
     */
    public static String ARG_EVIDENCE = "evidence_object";
    /**
     * Horizontal inset in pixels, computed per screen class in updateLayoutSizes and reused there
     * as the list's left and right padding.
     */
    private int sidePadding;

    // ------------------------------------------------------------------------------------------------------------------
    // create instance
    // ------------------------------------------------------------------------------------------------------------------

    public static HomeFragment newInstance(StreamingGroup streams, Evidence evidence) {
        // Both values go in through the arguments bundle as Serializable, so they survive the
        // fragment being recreated; onCreate reads them back.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STREAMS, streams);
        args.putSerializable(ARG_EVIDENCE, evidence);
        fragment.setArguments(args);
        return fragment;
    }

    // ------------------------------------------------------------------------------------------------------------------
    // attributes
    // ------------------------------------------------------------------------------------------------------------------

    private Act_home activity;
    /**
     * Stream group from the arguments or from a successful streaming-obtained broadcast;
     * updateEvidence reads its other streams, so showMain must only run once this is non-null.
     */
    private StreamingGroup streaming;
    private Evidence evidence;
    /**
     * Latest now-playing metadata, from preferences in loadMetadata or from a streaming-started
     * broadcast; null makes updateMainCard show the plain live card.
     */
    private SocialLink metadata;
    /**
     * Handle returned by BroadcastHelper.register in onResume; onPause passes it back to
     * unregister.
     */
    private BroadcastReceiver receiver;
    /**
     * Stays null until updateEvidence builds it, so paths that can run before showMain check it
     * first.
     */
    private StreamAdapter streamsAdapter;

    private LinearLayout layoutHome;

    private LinearLayout layoutEvidence;

    private LinearLayout layoutEvidenceContent;

    private AppCompatTextView txtEvidenceContent;

    private ImageView imgEvidence;

    private ImageView imgEvidenceType;

    private ImageView btnEvidenceClose;


    private CardView cardStreaming;

    private RelativeLayout layoutPlay;

    private ImageView imgCover;

    private ImageView imgType;

    private ImageView imgPlay;

    private LinearLayout layoutTxt;

    private LinearLayout equalizerLayout;

    private AppCompatTextView txtArtist;

    private AppCompatTextView txtSong;

    private RecyclerView rviewStreams;

    private ProgressWheel loaderStreaming;

    private View streamsLine;

    private Space topSpace;

    // ------------------------------------------------------------------------------------------------------------------
    // responses from broadcasts & adapter
    // ------------------------------------------------------------------------------------------------------------------

    @Override
    public void deliver(CachedResponse response) {
        // A streaming-obtained broadcast carries the full group; only a successful response
        // replaces the field and rebuilds the banner and list.
        if (response.getAction().equals("com.soltelio.radiobruno.ACTION_STREAMING_OBTAINED")){
            if(response.isSuccess()) {
                streaming = (StreamingGroup) response.getExtras().getSerializable("streaming");
                showMain();
            }
        }
        if (response.getAction().equals("com.soltelio.radiobruno.ACTION_STREAMING_STARTED")){
            // Takes the metadata sent when streaming starts and redraws the card from it, with no
            // success check.
            metadata = (SocialLink) response.getExtras().getSerializable("metadata");
            updateMainCard();
        }

        if (response.getAction().equals("com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE")){
            // The status integer uses the same 0 to 3 codes that updateStatus switches on.
            updateStatus(response.getExtras().getInt("status"));
        }
    }

    public void loadMetadata(){
        // Reads the metadata kept in preferences, so the card shows the last known track even when
        // no streaming-started broadcast arrives while visible.
        metadata = AppUtils.getPreferences(getActivity().getApplication());
        updateMainCard();
    }


    public void showStreaming(SingleStreaming streaming){
        // A null stream or one without a URL is ignored, since both branches below compare or play
        // by URL.
        if(streaming != null && streaming.getUrl() != null){

            if(AppUtils.getCurrentStreaming(activity.getApplication()) != null) {
                // Streams are matched by URL alone; choosing the one already current goes back to
                // the activity's playRadio instead of starting it again.
                if(AppUtils.getCurrentStreaming(activity.getApplication()).getUrl().equals(streaming.getUrl())){
                    activity.playRadio();
                }else{
                    // Switching to another stream first resets the card to the idle look (basic
                    // cover, live label, play icon, vu meters stopped, loader hidden), then starts
                    // the new stream and redraws the list so it can show the new selection.
                    // Calling the adapter here requires that showMain has already built it.
                    imgCover.setImageResource(R.drawable.basic_cover);
                    txtSong.setText(R.string.live);
                    SingleStreaming mainStreaming = AppUtils.getMainStreaming(requireActivity().getApplication());
                    if (mainStreaming != null) {
                        txtArtist.setText(mainStreaming.getDescriptionOrName());
                    } else {
                        txtArtist.setText(R.string.app_name);
                    }


                    equalizerLayout.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    VuMeterUtils.stopVuMeters(equalizerLayout);
                    loaderStreaming.setVisibility(View.GONE);
                    activity.playStreaming(streaming);
                    streamsAdapter.notifyDataSetChanged();
                }
            }else{
                // Nothing is current yet, so the card resets and the stream starts the same way as
                // in the switching branch, except the song text is left unchanged.
                imgCover.setImageResource(R.drawable.basic_cover);
                SingleStreaming mainStreaming = AppUtils.getMainStreaming(requireActivity().getApplication());
                if (mainStreaming != null) {
                    txtArtist.setText(mainStreaming.getDescriptionOrName());
                } else {
                    txtArtist.setText(R.string.app_name);
                }


                equalizerLayout.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                VuMeterUtils.stopVuMeters(equalizerLayout);
                loaderStreaming.setVisibility(View.GONE);
                activity.playStreaming(streaming);
                streamsAdapter.notifyDataSetChanged();
            }

        }
    }

    public void hideEvidence(){
        // Recording the dismissal under the evidence id makes later updateEvidence and
        // updateLayoutSizes calls treat this evidence as hidden.
        if(evidence != null) AppUtils.markEvidenceCanceled(getActivity(), evidence.getId());
        layoutEvidence.setVisibility(View.GONE);

        // On tall screens the top spacer returns to fill the room the banner leaves;
        // updateEvidence hid it when the banner appeared.
        if(AppUtils.isTallScreen(getActivity())) {
            topSpace.setVisibility(View.VISIBLE);
        }
        if(streamsAdapter != null) {
            if(!AppUtils.isTallScreen(getActivity())) {
                // The list collapse is delayed, 500 ms on regular screens and 350 ms on tall ones,
                // so it runs after the banner has left the layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        streamsAdapter.setExpanded(false);
                    }
                }, 500);
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        streamsAdapter.setExpanded(false);
                    }
                }, 350);
            }
        }
    }

    public void openPlayer(){
        // Below Lollipop a plain player activity opens; from Lollipop on the draggable one is
        // used, set up by DragDismissIntentBuilder. Both get the fromHome extra and the same fade
        // transition.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(getActivity(), Act_player_activity.class);
            intent.putExtra("fromHome", true);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            final Intent intent = new Intent(getActivity(), Act_player_activity_draggable.class);
            intent.putExtra("fromHome", true);
            final DragDismissIntentBuilder transition = new DragDismissIntentBuilder(getActivity());
            transition.setTheme(DragDismissIntentBuilder.Theme.LIGHT);
            transition.setPrimaryColorResource(android.R.color.transparent);
            transition.setShowToolbar(false);
            transition.setShouldScrollToolbar(false);
            transition.setFullscreenOnTablets(false);
            transition.setDragElasticity(DragDismissIntentBuilder.DragElasticity.NORMAL);
            transition.setDrawUnderStatusBar(true);
            // build writes the drag-dismiss settings into the intent, so it must run before
            // startActivity.
            transition.build(intent);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public boolean isPlayerOpen(){
        // Answers from the activity's playing state, not from whether a player screen is showing.
        return activity.isRadioPlaying();
    }

    public void stopStreaming(){
        // Stopping goes through the same playRadio call used for the play button on the main
        // stream.
        activity.playRadio();
    }


    /**
     * Redraws cover, type icon and texts. Only while the main stream is current and metadata
     * exists does the metadata drive the card; every other case shows the main stream's
     * description (or the app name) with the live label and basic cover.
     */
    public void updateMainCard(){

        if(AppUtils.isPrincipalStreaming(getActivity().getApplication())) {

            if (metadata != null) {

                // Enabled metadata shows the mike icon, the live label as artist and the subtitle
                // as song; disabled metadata shows the music icon with title and subtitle, and
                // falls back to the basic cover when it has no URL.
                if (metadata.isEnabled()) {

                    imgType.setVisibility(View.VISIBLE);
                    imgType.setImageResource(R.drawable.icon_mike);
                    // In this branch the cover URL goes to Picasso without a null check, unlike
                    // the disabled branch.
                    Picasso.get().load(metadata.getUrl()).into(imgCover);
                    txtSong.setText(metadata.getSubtitle());
                    txtArtist.setText(R.string.live);

                } else {

                    imgType.setVisibility(View.VISIBLE);
                    imgType.setImageResource(R.drawable.icon_music);
                    if (metadata.getUrl() != null) {
                        Picasso.get().load(metadata.getUrl()).into(imgCover);
                    } else {
                        imgCover.setImageResource(R.drawable.basic_cover);
                    }

                    txtArtist.setText(metadata.getTitle());
                    txtSong.setText(metadata.getSubtitle());
                }

            } else {
                // No metadata yet: the main stream's card shows its description, or the app name
                // when no main stream is stored.
                SingleStreaming mainStreaming = AppUtils.getMainStreaming(requireActivity().getApplication());
                imgType.setVisibility(View.VISIBLE);
                imgType.setImageResource(R.drawable.icon_mike);
                imgCover.setImageResource(R.drawable.basic_cover);
                txtSong.setText(R.string.live);
                if (mainStreaming != null) {
                    txtArtist.setText(mainStreaming.getDescriptionOrName());
                } else {
                    txtArtist.setText(R.string.app_name);
                }
            }
        }else{
            // A secondary stream is current, so track metadata for the main stream is not shown
            // and the card keeps the generic live look.
            SingleStreaming mainStreaming = AppUtils.getMainStreaming(requireActivity().getApplication());
            imgType.setVisibility(View.VISIBLE);
            imgType.setImageResource(R.drawable.icon_mike);
            imgCover.setImageResource(R.drawable.basic_cover);
            txtSong.setText(R.string.live);
            if (mainStreaming != null) {
                txtArtist.setText(mainStreaming.getDescriptionOrName());
            } else {
                txtArtist.setText(R.string.app_name);
            }
        }
    }


    // ------------------------------------------------------------------------------------------------------------------
    // override methods for clicks and lifecycle
    // ------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // The ids are compared one after another, not as else-if, so each tapped view runs only
        // the branch matching its own id.
        if(view.getId() == layoutPlay.getId()){
            // The play area on the main card toggles the main radio when that stream is current;
            // otherwise it plays the selected stream and redraws the list.
            if(AppUtils.isPrincipalStreaming(getActivity().getApplication())) {
                activity.playRadio();
            }else{
                activity.playSelectedStreaming();
                streamsAdapter.notifyDataSetChanged();
            }
        }
        if(view.getId() == cardStreaming.getId()){
            openPlayer();
        }
        if(view.getId() == btnEvidenceClose.getId()){
            hideEvidence();
        }
        if(view.getId() == layoutEvidenceContent.getId()){
            activity.openEvidence();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be Act_home; the cast fails for any other activity. Arguments are read
        // before super.onCreate so the fields are set before onCreateView runs.
        activity = (Act_home) getActivity();
        if (getArguments() != null) {
            streaming = (StreamingGroup) getArguments().getSerializable(ARG_STREAMS);
            evidence = (Evidence) getArguments().getSerializable(ARG_EVIDENCE);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.frag_home, container, false);

        // ------------------------------------------------------------------------------------------------------------------
        // views
        // ------------------------------------------------------------------------------------------------------------------
        RelativeLayout layoutParent = (RelativeLayout) view.findViewById(R.id.home_layout_parent);


        // The view references are kept in fields because updateStatus, updateMainCard and the
        // click handler change them after inflation.
        layoutHome = (LinearLayout) view.findViewById(R.id.home_layout);

        layoutEvidence = (LinearLayout) view.findViewById(R.id.home_evidence_layout);
        layoutEvidenceContent = (LinearLayout) view.findViewById(R.id.home_evidence_layout_content);
        txtEvidenceContent = (AppCompatTextView) view.findViewById(R.id.home_evidence_txt_content);
        imgEvidence = (ImageView) view.findViewById(R.id.home_evidence_img);
        imgEvidenceType = (ImageView) view.findViewById(R.id.home_evidence_type);
        btnEvidenceClose = (ImageView) view.findViewById(R.id.home_evidence_img_close);

        cardStreaming = (CardView) view.findViewById(R.id.home_main_streaming_card);
        layoutPlay = (RelativeLayout) view.findViewById(R.id.home_main_streaming_layout_play);
        imgCover = (ImageView) view.findViewById(R.id.home_main_streaming_img_cover);
        imgType = (ImageView) view.findViewById(R.id.home_main_streaming_img_type);
        imgPlay = (ImageView) view.findViewById(R.id.home_main_streaming_img_play);
        layoutTxt = (LinearLayout) view.findViewById(R.id.home_main_streaming_layout_txt);
        equalizerLayout = (LinearLayout) view.findViewById(R.id.equalizer_layout);
        txtArtist = (AppCompatTextView) view.findViewById(R.id.home_main_streaming_txt_artist);
        LinearLayout layoutArtist = (LinearLayout) view.findViewById(R.id.home_main_streaming_layout_artist);
        txtSong = (AppCompatTextView) view.findViewById(R.id.home_main_streaming_txt_song);

        rviewStreams = (RecyclerView) view.findViewById(R.id.home_streaming_rview_streams);

        streamsLine = view.findViewById(R.id.home_streams_line);

        topSpace = (Space) view.findViewById(R.id.home_main_top_space);

        loaderStreaming = (ProgressWheel) view.findViewById(R.id.home_main_streaming_loader);

        // The other streams scroll horizontally; a fixed size means adapter changes do not trigger
        // a resize of the RecyclerView.
        rviewStreams.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rviewStreams.setHasFixedSize(true);


        // ------------------------------------------------------------------------------------------------------------------
        // on clicks
        // ------------------------------------------------------------------------------------------------------------------

        txtSong.setSelected(true);
        // One listener, this fragment, handles all four clickable views and tells them apart by id
        // in onClick.
        cardStreaming.setOnClickListener(this);
        layoutPlay.setOnClickListener(this);
        btnEvidenceClose.setOnClickListener(this);
        layoutEvidenceContent.setOnClickListener(this);

        // ------------------------------------------------------------------------------------------------------------------
        // update sizes
        // ------------------------------------------------------------------------------------------------------------------

        updateLayoutSizes();


        //-------------------------------------------------------------------------------------------------------------------
        // set data
        //-------------------------------------------------------------------------------------------------------------------

        if(streaming != null) showMain();



        // Sizes are applied before showMain, and showMain only runs when the arguments held a
        // stream group; otherwise the screen waits for the streaming-obtained broadcast.
        return view;
    }


    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so no broadcast reaches deliver while the
        // fragment is paused.
        BroadcastHelper.unregister(getActivity(), receiver);
        super.onPause();
    }


    @Override
    public void onResume() {
        // Actions this fragment listens for; deliver checks each of them by the same string.
        String[] broadcasts = new String[]{
                "com.soltelio.radiobruno.ACTION_STREAMING_OBTAINED",
                "com.soltelio.radiobruno.ACTION_STREAMING_STARTED",
                "com.soltelio.radiobruno.ACTION_STREAMING_STARTED",
                "com.soltelio.radiobruno.ACTION_RADIO_STATUS_UPDATE"
        };
        // After registering, the current playback status and stored metadata are applied directly,
        // so the card is correct even if no broadcast comes.
        receiver = BroadcastHelper.register(getActivity(), this, broadcasts);
        updateStatus(activity.getPlaybackStatus());
        loadMetadata();
        super.onResume();
    }


    // ------------------------------------------------------------------------------------------------------------------
    // updates & others
    // ------------------------------------------------------------------------------------------------------------------

    public void updateEvidenceIcon(){
        // section ids of the evidence
        if(evidence.getId() == 339L){
            // Evidence ids 339, 344 and 340 each select one tab icon; any other id hides the type
            // icon altogether.
            imgEvidenceType.setImageResource(R.drawable.icon_tab_news);
        }else if(evidence.getId() == 344L){
            imgEvidenceType.setImageResource(R.drawable.icon_tab_games);
        }else if(evidence.getId() == 340L){
            imgEvidenceType.setImageResource(R.drawable.icon_tab_chart);
        }else{
            imgEvidenceType.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the banner shows, fills it when it does, and in every case rebuilds the list
     * adapter with that decision.
     */
    public void updateEvidence(){

        // Passed to the adapter, which is built at the end of every path, so the list is created
        // here whether or not a banner shows.
        boolean hasEvidence = true;
        if(evidence == null){
            // Tall screens use INVISIBLE so the banner keeps its space in the layout; other
            // screens use GONE so the space collapses.
            if(AppUtils.isTallScreen(getActivity())) {
                layoutEvidence.setVisibility(View.INVISIBLE);
            }else{
                layoutEvidence.setVisibility(View.GONE);
            }
            hasEvidence = false;
        }else{
            // An id of -1, or an id the user dismissed through hideEvidence, counts as no
            // evidence.
            if(evidence.getId() == -1 || AppUtils.isEvidenceCanceled(getActivity(), evidence.getId())) {
                if(AppUtils.isTallScreen(getActivity())) {
                    layoutEvidence.setVisibility(View.INVISIBLE);
                }else{
                    layoutEvidence.setVisibility(View.GONE);
                }
                hasEvidence = false;
            }else {
                layoutEvidence.setVisibility(View.VISIBLE);

                // The banner's height is only known after layout, so a one-time global layout
                // listener sizes the top spacer to the banner height divided by 2.5 and then
                // removes itself. For a 250 px banner the spacer becomes 100 px, while staying
                // hidden.
                layoutEvidence.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams layoutParams = topSpace.getLayoutParams();
                            layoutParams.height = (int) ((double) layoutEvidence.getHeight() / 2.50);
                            topSpace.setVisibility(View.GONE);
                            layoutEvidence.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                RequestBuilder<Drawable> requestBuilder;
                requestBuilder = Glide.with(this)
                    .load(evidence.getImage());
                // A thumbnail at half resolution loads first and the full image then replaces it.
                requestBuilder.thumbnail(0.5f);
                requestBuilder.into(imgEvidence);


                txtEvidenceContent.setText(evidence.getText());
                updateEvidenceIcon();
            }
        }


        // Reads streaming without a null check, so this must only run once the stream group is
        // set, as showMain's callers ensure.
        streamsAdapter = new StreamAdapter(this, getActivity(), streaming.getOthers(), hasEvidence);
        rviewStreams.setAdapter(streamsAdapter);
    }

    /**
     * Applies a playback status code to the card: 0 stopped, 1 playing, 2 error, 3 loading. Any
     * other code changes nothing while the main stream is current.
     */
    public void updateStatus(int status){

        if(AppUtils.isPrincipalStreaming(getActivity().getApplication())) {

            switch (status) {
                // Stopped pauses the vu meters, which leaves them in place, and shows the play
                // icon again.
                case 0: // stopped
                    imgType.setVisibility(View.VISIBLE);
                    equalizerLayout.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    VuMeterUtils.pauseVuMeters(equalizerLayout);
                    loaderStreaming.setVisibility(View.GONE);
                    break;
                // Playing swaps the play icon for the running equalizer.
                case 1: // playing
                    imgType.setVisibility(View.VISIBLE);
                    equalizerLayout.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.GONE);
                    VuMeterUtils.startVuMeters(equalizerLayout);
                    loaderStreaming.setVisibility(View.GONE);
                    break;
                // Error drops the cover and type icon and shows the retry text with the app name,
                // so old track metadata is cleared from the card.
                case 2: // error
                    imgType.setVisibility(View.GONE);
                    txtArtist.setText(R.string.app_name);
                    txtSong.setText(R.string.error_try_again);
                    equalizerLayout.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    imgCover.setImageResource(R.drawable.basic_cover);
                    VuMeterUtils.stopVuMeters(equalizerLayout);
                    loaderStreaming.setVisibility(View.GONE);
                    break;
                // Loading hides both the play icon and the type icon and shows the spinner with
                // the loading text.
                case 3: // loading
                    SingleStreaming mainStreaming = AppUtils.getMainStreaming(requireActivity().getApplication());
                    imgType.setVisibility(View.GONE);
                    if (mainStreaming != null) {
                        txtArtist.setText(mainStreaming.getDescriptionOrName());
                    } else {
                        txtArtist.setText(R.string.app_name);
                    }

                    txtSong.setText(R.string.loading);
                    imgPlay.setVisibility(View.GONE);
                    VuMeterUtils.stopVuMeters(equalizerLayout);
                    loaderStreaming.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            // When a secondary stream is current the status is ignored: the main card always
            // returns to its idle live look, and the list is redrawn so it can show the playing
            // state of the secondary stream.
            SingleStreaming mainStreaming = AppUtils.getMainStreaming(requireActivity().getApplication());
            imgType.setVisibility(View.GONE);
            txtSong.setText(R.string.live);
            if (mainStreaming != null) {
                txtArtist.setText(mainStreaming.getDescriptionOrName());
            } else {
                txtArtist.setText(R.string.app_name);
            }

            equalizerLayout.setVisibility(View.GONE);
            imgPlay.setVisibility(View.VISIBLE);
            imgCover.setImageResource(R.drawable.basic_cover);
            VuMeterUtils.pauseVuMeters(equalizerLayout);
            loaderStreaming.setVisibility(View.GONE);
            if(streamsAdapter != null) streamsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets card, play button, evidence image and list padding from the screen width. The card is
     * square at screen width minus twice sidePadding: with a 1080 px width and a 48 px inset it is
     * 984 by 984. The play area is one eighth of the width, 135 px here.
     */
    public void updateLayoutSizes(){

        // ------------------------------------------------------------------------------------------------------------------
        // update streams line
        // ------------------------------------------------------------------------------------------------------------------

        if(AppUtils.isTallScreen(getActivity())){

            // Only tall screens put a small vertical margin above and below the line between the
            // card and the list.
            int streamsLineHeight = getResources().getDimensionPixelSize(R.dimen.padding_small);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)streamsLine.getLayoutParams();
            linearParams.setMargins(linearParams.leftMargin, streamsLineHeight, linearParams.rightMargin, streamsLineHeight);


            sidePadding = getResources().getDimensionPixelSize(R.dimen.padding_mlarge);
            int streamingCardSize = ScreenUtils.getScreenWidth(getActivity()) - (sidePadding * 2);
            cardStreaming.getLayoutParams().width = streamingCardSize;
            cardStreaming.getLayoutParams().height = streamingCardSize;
            int streamingPlaySize = ScreenUtils.getScreenWidth(getActivity()) / 8;
            layoutPlay.getLayoutParams().width = streamingPlaySize;
            layoutPlay.getLayoutParams().height = streamingPlaySize;


        }else if(ScreenUtils.isCompactScreen(getActivity())){

            sidePadding = getResources().getDimensionPixelSize(R.dimen.padding_mlarge);
            int streamingCardSize = ScreenUtils.getScreenWidth(getActivity()) - (sidePadding * 2);
            cardStreaming.getLayoutParams().width = streamingCardSize;
            cardStreaming.getLayoutParams().height = streamingCardSize;
            int streamingPlaySize = ScreenUtils.getScreenWidth(getActivity()) / 8;
            layoutPlay.getLayoutParams().width = streamingPlaySize;
            layoutPlay.getLayoutParams().height = streamingPlaySize;

        }else{

            // Regular screens widen the inset by the card padding, so the card is narrower than on
            // tall or compact screens.
            int streamingCardPadding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
            sidePadding = getResources().getDimensionPixelSize(R.dimen.padding_mlarge) + streamingCardPadding;
            int streamingCardSize = ScreenUtils.getScreenWidth(getActivity()) - (sidePadding * 2);
            cardStreaming.getLayoutParams().width = streamingCardSize;
            cardStreaming.getLayoutParams().height = streamingCardSize;
            int streamingPlaySize = ScreenUtils.getScreenWidth(getActivity()) / 8;
            layoutPlay.getLayoutParams().width = streamingPlaySize;
            layoutPlay.getLayoutParams().height = streamingPlaySize;

        }

        // The evidence image is a sixth of the screen width, 180 px at 1080, and a quarter of
        // that, 45 px, when the banner is hidden on a tall screen. That case uses the same hidden
        // test as updateEvidence.
        int evidenceImgSize = ScreenUtils.getScreenWidth(getActivity()) / 6;

        if(evidence != null) {
            if (evidence.getId() == -1 || AppUtils.isEvidenceCanceled(getActivity(), evidence.getId())) {
                if(AppUtils.isTallScreen(getActivity())) {
                    evidenceImgSize = evidenceImgSize / 4;
                }
            }
        }

        imgEvidence.getLayoutParams().width = evidenceImgSize;
        imgEvidence.getLayoutParams().height = evidenceImgSize;

        // ------------------------------------------------------------------------------------------------------------------
        // update recycler view padding
        // ------------------------------------------------------------------------------------------------------------------


        rviewStreams.setPadding(
                sidePadding,
                0,
                sidePadding,
                0
        );

        // The equalizer starts hidden; only status 1 in updateStatus makes it visible.
        equalizerLayout.setVisibility(View.GONE);
    }

    public void showMain(){
        // The gradient behind the card text is set only once data exists. updateEvidence then
        // builds the banner and the adapter, and only after that does the home layout become
        // visible.
        ScreenUtils.setBackgroundResource(layoutTxt, R.drawable.black_gradient_bottom);
        updateEvidence();
        layoutHome.setVisibility(View.VISIBLE);
    }
}
