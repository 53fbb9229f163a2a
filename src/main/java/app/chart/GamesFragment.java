package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.radiobruno.Activities.Act_home;
import com.soltelio.radiobruno.CC.ContentStore;
import com.soltelio.radiobruno.Data.Game;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.cache.ItemMapper;
import app.cache.GalleryApi;
import app.cache.query.QueryParam;
import app.cache.listener.GalleryListener;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import app.cache.mapping.ParamTypes;
import app.cache.mapping.RequestParams;
import app.list.adapter.GameAdapter;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;

import java.util.ArrayList;

/**
 * Shows the games from a gallery album in a list, loading them once and then reusing the copy kept
 * in ContentStore.
 */
public class GamesFragment extends Fragment implements GalleryListener {

    private Act_home homeActivity;
    private RecyclerView gamesList;
    private ArrayList<Game> games;
    private GameAdapter adapter;
    private ProgressWheel loadingWheel;

    public void setupAdapter() {
        //Setup adapter for games that will be displayed in list
        adapter = new GameAdapter(
                getActivity(),
                games
        );

        //Set games adapter to be used for 'gamesList' RecyclerView
        gamesList.setAdapter(adapter);

        //Stop displaying ProgressWheel since content is now displayed
        loadingWheel.stopSpinning();
        loadingWheel.setVisibility(View.GONE);

        //Check if bottom audio bar is shown so we add padding to last item position so last item is visible
        if (homeActivity.isInitialized() == true) {
            gamesList.setPadding(
                    0,
                    0,
                    0,
                    homeActivity.getBottomPlayerSize()
            );
        }
        else {
            gamesList.setPadding(
                    0,
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.padding_medium)
            );
        }
    }

    @Override
    public void onResult(ArrayList<GalleryItem> galleryItems, long albumId, ResponseHandler responseHandler) {

        //Make sure fragment is attatched to activity and activity is attached to context
        if (GamesFragment.this.isDetached() || getActivity() == null)
            return;

        // Each successful load replaces the whole list with a new one.
        games = new ArrayList<>();
        for (int s = 0; s < galleryItems.size(); s++) {
            //Specify gallery item to object mapping to match its variable name with item key and the type of data it is
            RequestParams mappings = new RequestParams();
            mappings.put(
                    "title", "title"
            );
            mappings.put(
                    "description", "description"
            );
            mappings.put(
                    "link", "link"
            );
            mappings.putWithTypes(
                    "image", "image",
                    new String[]{ParamTypes.TYPES}
            );

            //Create an instance of object class that is used to map properties of gallery item
            //(note that Game is just a single game object class that contains information on just one game)
            Game game = new Game();
            ItemMapper.map(
                    galleryItems.get(s), //gallery item from which mapping is done
                    mappings, //gallery item properties and their types
                    game, //single game object class that holds mapped data from gallery item
                    true
            );
            //Add mapped game to games arraylist
            games.add(
                    game
            );
        }

        //Store copy of games to 'ContentStore' in case activity is destroyed and fragment would need all games to reproduce GameAdapter
        ContentStore.getInstance().setGames(games);

        //Setup games adapter thas is responsible for showing list of all games available
        setupAdapter();
    }

    @Override
    public void onError(String result) {

        //Make sure fragment is attatched to activity and activity is attached to context
        if (GamesFragment.this.isDetached() || getActivity() == null)
            return;

        //Notify user that error occurred, display error
        ScreenUtils.showMessage(
                getActivity(),
                result
        );

        //Cancel displayed Progress Wheel because load fail occurred
        loadingWheel.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast requires the host activity to be Act_home; any other host throws
        // ClassCastException.
        homeActivity = (Act_home) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate view object needed to show fragment and its details
        View fragmentView = inflater.inflate(
                R.layout.frag_games,
                container,
                false
        );

        //Associate fragment components with view objects for functioning manipulation
        gamesList = (RecyclerView) fragmentView.findViewById(R.id.games_rview);
        loadingWheel = (ProgressWheel) fragmentView.findViewById(R.id.games_pbar);

        //Setup games list
        gamesList.setHasFixedSize(true);
        gamesList.setLayoutManager(
                new LinearLayoutManager (
                        getActivity()
                )
        );

        //Attempt to fetch games if they are already loaded and stored
        if (ContentStore.getInstance().getGames() != null) {
            // Reuses the games stored by an earlier load, so a recreated fragment shows them
            // without another request.
            games = ContentStore.getInstance().getGames();
        }

        //Set games adapter to be visible if games variable contains them or else load games list
        if (games != null) {
            setupAdapter();
        }
        else {
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(
                    new QueryParam(
                            "order",
                            false
                    )
            );
            // Results arrive in onResult or onError on this fragment, sorted by the
            // "order" key with the flag false.
            GalleryApi.load(
                    getActivity(),
                    344,
                    params,
                    true,
                    this
            );
        }

        return fragmentView;
    }
}
