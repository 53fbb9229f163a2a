/*
 * Shows a paged news list in a RecyclerView, filled from GalleryApi responses that convertNews
 * turns into News objects through ItemMapper. onCreateView either restores a list kept in the
 * ContentStore singleton or calls requestNews; onResult then either builds the first page or
 * appends a later one, and a scroll listener asks for the next page when the user nears the end.
 * The counters newsOffset, loadingMore and endReached are shared by the scroll listener and the
 * callbacks and decide whether another page may be requested. Each list built is written back to
 * ContentStore, so a recreated view shows it without a new request.
 */
package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.Data.News;
import com.soltelio.radiobruno.R;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import app.list.adapter.NewsAdapter;
import app.cache.GalleryApi;
import app.cache.ItemMapper;
import app.cache.listener.GalleryListener;
import app.cache.mapping.ParamTypes;
import app.cache.mapping.RequestParams;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.query.GalleryRequest;
import app.cache.query.QueryParam;

public class NewsFragment extends Fragment implements GalleryListener {

    //Global Variables
    private RecyclerView newsRecyclerView;
    private ProgressWheel progressWheel;
    private LinearLayoutManager layoutManager;
    private RelativeLayout loadingMoreLayout;
    private Act_home homeActivity;
    private ArrayList<News> newsList;

    /**
     * newsOffset counts the items loaded so far and is sent as the start of the next request;
     * pageSize is the number asked for per request.
     */
    private int newsOffset = 0, pageSize = 10;
    /**
     * loadingMore tells an appended page apart from the first one and blocks a second page request
     * while one is pending; endReached stops all further paging.
     */
    private boolean loadingMore = false, endReached = false;

    @Override
    public void onResult(ArrayList<GalleryItem> galleryItems, long feedMediaId, ResponseHandler handler) {

        // The response may arrive after the fragment has lost its activity, so nothing is changed
        // in that case.
        if (!isDetached() && getActivity() != null) {

            //Next page
            if (loadingMore) {
                //pass news to an empty list
                ArrayList<News> newsToAdd = new ArrayList<>();
                // A null list on a later page is taken as the end of the feed.
                if (galleryItems == null) {
                    //We reached the end
                    endReached = true;
                } else {
                    //Just in case the page size selected is greater than the total number of feeds
                    if (galleryItems.size() % pageSize != 0) {
                        endReached = true;
                    }
                    // An empty page gives 0 % 10 = 0, which the remainder check misses, so it is
                    // tested on its own.
                    if (galleryItems.size() == 0) {
                        endReached = true;
                    }
                    convertNews(galleryItems, newsToAdd);
                }


                // The offset grows by the number of items added, e.g. 10 + 10 = 20 after a second
                // full page.
                newsList.addAll(newsToAdd);
                newsOffset = newsOffset + newsToAdd.size();
                if (newsRecyclerView.getAdapter() != null) {
                    newsRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // Clearing the flag lets the scroll listener request the next page again.
                loadingMore = false;
                //Hide loading more view
                ScreenUtils.showLoadingMore(getActivity(), false, loadingMoreLayout);

            } else{ //First page
                // The first page replaces any list, and showNewsList attaches a new adapter to it.
                newsList = new ArrayList<>();
                convertNews(galleryItems, newsList);
                if(galleryItems.size() % pageSize != 0){
                    endReached = true;
                }
                newsOffset = newsOffset + newsList.size();
                showNewsList();
            }

            //keep the data
            ContentStore.getInstance().setNews(newsList);
        }

    }

    @Override
    public void onError(String error) {
        //Only process this if the fragment is attached
        if (!isDetached() && getActivity() != null) {
            // On error the spinner is hidden and loadingMore is cleared so scrolling can retry;
            // newsOffset and endReached are left as they were.
            ScreenUtils.showMessage(getActivity(), error);
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
            loadingMore = false;
            ScreenUtils.showLoadingMore(getActivity(), false, loadingMoreLayout);
        }
    }


    //Custom Methods
    public void requestNews() {

        // The filters carry the current offset and page size, so each call asks for the page after
        // the items already loaded; the response comes back through this fragment's onResult or
        // onError.
        ArrayList<Object> filters = new ArrayList<>();
        filters.add(new QueryParam("id", true));
        filters.add(new GalleryRequest(newsOffset, pageSize));

        //Request news
        GalleryApi.load(getActivity(),
                339L,
                filters,
                true, NewsFragment.this);
    }

    /**
     * For each item a field mapping is built, ItemMapper fills a new News from it, and the
     * available-at value is copied separately; results are appended to the caller's list, which is
     * a fresh list for both pages.
     */
    public void convertNews(ArrayList<GalleryItem> galleryItems, ArrayList<News> newsL) {
        //The following is just a projection
        for (int i = 0; i < galleryItems.size(); i++) {
            RequestParams params = new RequestParams();
            params.put("title", "title");
            params.put("link", "link");
            params.put("content", "content");
            params.putWithTypes("image", "image", new String[]{ParamTypes.TYPES});
            GalleryItem galleryItem = galleryItems.get(i);
            News mNews = new News();
            ItemMapper.map(galleryItem, params, mNews, true);
            mNews.setAvailable_at(galleryItems.get(i).getAvailableAt());
            newsL.add(mNews);
        }
    }

    /**
     * Attaches a new adapter over newsList and hides the spinner; the bottom padding is the home
     * activity's player size once that activity reports it is initialized, else a fixed dimension.
     */
    public void showNewsList() {
        NewsAdapter adapter = new NewsAdapter(getActivity(), newsList);
        newsRecyclerView.setAdapter(adapter);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);

        //Setup padding
        if (homeActivity.isInitialized()) {
            int padding = homeActivity.getBottomPlayerSize();
            newsRecyclerView.setPadding(0, 0, 0, padding);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
            newsRecyclerView.setPadding(0, 0, 0, padding);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The host activity is cast to Act_home, so this fragment can only be hosted by that
        // activity.
        homeActivity = (Act_home) getActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_news, container, false);

        newsRecyclerView = (RecyclerView) rootView.findViewById(R.id.news_rview);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.news_pbar);
        loadingMoreLayout = (RelativeLayout) rootView.findViewById(R.id.pbar_loading_more);

        newsRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The end counts as near when the last visible position is within three of the
                // list end, e.g. position 7 or more in a list of 10.
                boolean isLastVisible = ((layoutManager.findLastVisibleItemPosition() >= (newsList.size() - 3)));

                // newsOffset % pageSize != 0 means the last page was short, so no further calls are needed
                if (!endReached && isLastVisible && !loadingMore && (newsOffset != 0) && newsOffset % pageSize == 0) {
                    // The flag is set before the request so that further scroll events cannot send
                    // a duplicate.
                    loadingMore = true;
                    requestNews();
                    //add progress view
                    ScreenUtils.showLoadingMore(getActivity(), true, loadingMoreLayout);
                }
            }
        });

        //Get the data and check if available
        if(ContentStore.getInstance().getNews() != null){
            // A list kept from an earlier view is reused instead of loading again.
            newsList = ContentStore.getInstance().getNews();
        }


        if (newsList != null) {
            // The offset is set to the restored size so the next page continues after the items
            // already shown.
            newsOffset = newsList.size();
            showNewsList();
        } else {
            //Request feeds
            requestNews();
        }

        return rootView;
    }

}
