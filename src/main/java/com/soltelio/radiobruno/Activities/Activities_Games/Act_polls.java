/*
 * Shows a list of polls fetched through GalleryApi and refreshes rows when a single poll comes
 * back edited. onCreate sets up the views and starts GalleryApi.load with this activity as the
 * listener. onResult maps each returned GalleryItem into a Poll, keeps those that have answers,
 * and hands the list to updateList, which builds the adapter and hides the progress wheel. The
 * polls field is shared with onActivityResult, which swaps in an updated Poll carried back in a
 * "poll" extra.
 */
package com.soltelio.radiobruno.Activities.Activities_Games;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Poll;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.list.adapter.PollAdapter;
import app.cache.GalleryApi;
import app.cache.ItemMapper;
import app.cache.listener.GalleryListener;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.query.QueryParam;
import app.cache.mapping.ParamTypes;
import app.cache.mapping.RequestParams;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import java.util.ArrayList;

public class Act_polls extends SwipeBackActivity implements GalleryListener {

    private RecyclerView recyclerView;
    private ProgressWheel progressWheel;
    private AppCompatTextView noElementsText;

    private Toolbar toolbar;

    /**
     * Null until onResult runs, which is why onActivityResult checks it before looping.
     */
    private ArrayList<Poll> polls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_polls);

        toolbar = findViewById(R.id.polls_toolbar);
        recyclerView = findViewById(R.id.polls_rview);
        progressWheel = findViewById(R.id.polls_pbar);
        noElementsText = findViewById(R.id.polls_txt_no_elements);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // On KitKat and older the swipe-back gesture is turned off, leaving only the toolbar home
        // button to close the screen.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            getSwipeBackLayout().setEnableGesture(false);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_black);

        ArrayList<Object> params = new ArrayList<>();
        params.add(new QueryParam("id", true));

        // Results arrive in onResult or onError; until one runs, the progress wheel stays visible
        // and there is no adapter.
        GalleryApi.load(this, 348, params, true, this);
    }

    /**
     * Builds a new adapter on each call, so polls must already be set; onResult sets it just
     * before calling.
     */
    public void updateList(){
        PollAdapter pollAdapter = new PollAdapter(this,polls);
        recyclerView.setAdapter(pollAdapter);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);

        // INVISIBLE keeps the empty-list text's space in the layout when there are polls; an empty
        // list shows it.
        if(!polls.isEmpty()){
            noElementsText.setVisibility(View.INVISIBLE);
        } else {
            noElementsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the wheel is hidden here; no adapter is set, so the list stays empty after a failed
     * load.
     */
    @Override
    public void onError(String message) {
        ScreenUtils.showMessage(this, message);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void onResult(ArrayList<GalleryItem> items, long galleryId, ResponseHandler responseHandler) {
        // A fresh list on each result replaces any earlier one rather than appending to it.
        polls = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            // Params are built per item and tell ItemMapper to fill the Poll from the item's
            // "question", "answers" and "image" fields.
            RequestParams params = new RequestParams();
            params.put("question", "question");
            params.put("answers", "answers");
            params.putWithTypes("image", "image", new String[]{ParamTypes.TYPES});

            GalleryItem item = items.get(i);

            Poll poll = new Poll();
            ItemMapper.map(item, params, poll, true);

            // Items whose mapping yields no answers are dropped, so five items with one lacking
            // answers give four polls.
            if(poll.getAnswers() != null) {
                // The poll's id comes from its answers object, and onActivityResult matches
                // returned polls on this id.
                poll.setId(poll.getAnswers().getId());
                poll.calculate();
                polls.add(poll);
            }
        }

        updateList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AppUtils.trackScreen(this, getString(R.string.polls));

        // The adapter is null until the first result arrives; once it exists, rows are redrawn on
        // each return to this screen.
        if(recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation plays on every finish, including the toolbar home button.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Act_single_poll.finish returns RESULT_OK with the edited poll under "poll", which is the
        // extra read here.
        if (requestCode == 83 && resultCode == Activity.RESULT_OK) {
            Bundle data = result.getExtras();
            if (data != null) {
                Poll poll = (Poll) data.getSerializable("poll");

                if(poll != null && polls != null) {
                    for (int i = 0; i < polls.size(); i++) {
                        // Removing and re-adding at the same index keeps the size and order
                        // unchanged, so the loop index stays valid while the entry is replaced.
                        if(polls.get(i).getId() == poll.getId()){
                            polls.remove(i);
                            polls.add(i, poll);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                }
            }
        }

    }
}
