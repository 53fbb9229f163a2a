/*
 * Loads one content item and shows its "frequencies" text, rendered from Markdown, in a single
 * text view. onCreate sets up the toolbar and the swipe-back gesture and starts GalleryApi.load
 * with this activity as listener. onResult or onError then stops and hides the progress wheel.
 */
package com.soltelio.radiobruno.Activities.Activities_More;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import app.cache.GalleryApi;
import app.cache.listener.GalleryListener;
import app.cache.model.ResponseHandler;
import app.cache.model.TextField;
import app.cache.model.GalleryItem;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import ru.noties.markwon.Markwon;
import ru.noties.markwon.SpannableConfiguration;

/**
 * Activity showing freequency section
 */
public class Act_frequencies extends SwipeBackActivity implements GalleryListener {

    private Toolbar toolbar;
    private AppCompatTextView frequenciesText;
    private ProgressWheel progressWheel;

    @Override
    public void finish() {

        super.finish();
        // Called right after super.finish(), so the slide-out animation plays on every finish,
        // including the toolbar's home button.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    /**
     * Only the first item's "frequencies" field is used, and it is cast to TextField. If the field
     * is missing, or the list is empty, the wheel is hidden and the text stays empty.
     */
    @Override
    public void onResult(ArrayList<GalleryItem> resultItems, long galleryId, ResponseHandler responseHandler) {

        if(!resultItems.isEmpty()) {

            GalleryItem content = resultItems.get(0);

            Object field = content.getFields().get("frequencies");

            if(field != null){

                TextField frequencies = (TextField) field;

                SpannableConfiguration.Builder builder = SpannableConfiguration.builder(this);
                // In Markdown a single line break inside a paragraph is a soft break, normally
                // shown as a space; this makes it a real new line, so each line of the field stays
                // on its own line.
                builder.softBreakAddsNewLine(true);

                SpannableConfiguration configuration = builder.build();
                // Parses the field's value and sets the rendered result as the text of
                // frequenciesText.
                Markwon.setMarkdown(frequenciesText,configuration,frequencies.getValue());

            }

        }

        // Runs whether or not any text was set, so the wheel stops after every result.
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);

    }

    @Override
    public void onError(String message) {

        // Shows the error message; the text view stays empty.
        ScreenUtils.showMessage(this,message);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_frequencies);

        toolbar = findViewById(R.id.frequencies_toolbar);
        frequenciesText = findViewById(R.id.frequencies_txt);
        progressWheel = findViewById(R.id.frequencies_pbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_black);
        
        // Swipe-back is tracked from the left edge and disabled on KitKat and earlier.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) getSwipeBackLayout().setEnableGesture(false);

        // The result arrives through this activity's onResult or onError.
        GalleryApi.load(this,424,null,true,this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes the screen through finish, so the same exit animation
        // plays.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

}
