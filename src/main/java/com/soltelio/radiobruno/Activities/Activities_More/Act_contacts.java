/*
 * Shows contact details (address, email, phone, website) loaded from the content API, with a map
 * marker at the address. onCreate binds the views and starts GalleryApi.load. onResult maps the
 * first returned item into a Contacts object, reveals the content layout and asks the MapView for
 * its map. onMapReady then fills the rows through updateViews and hides the progress wheel.
 * updateViews reads both the contacts field and the map, so it depends on onResult having run
 * before onMapReady. The MapView gets its lifecycle forwarded from the activity callbacks, and the
 * location permission requested in updateViews is answered in onRequestPermissionsResult.
 */
package com.soltelio.radiobruno.Activities.Activities_More;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltelio.radiobruno.CC.AppUtils;
import com.soltelio.radiobruno.CC.ScreenUtils;
import com.soltelio.radiobruno.Data.Contacts;
import com.soltelio.radiobruno.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import app.cache.ItemMapper;
import app.cache.GalleryApi;
import app.cache.listener.GalleryListener;
import app.cache.mapping.RequestParams;
import app.cache.model.ResponseHandler;
import app.cache.model.GalleryItem;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity showing contact section
 */
public class Act_contacts extends SwipeBackActivity implements OnMapReadyCallback, GalleryListener, View.OnClickListener {

    private RelativeLayout insideLayout;
    private LinearLayout addressLayout;
    private LinearLayout emailLayout;
    private LinearLayout phoneLayout;
    private LinearLayout websiteLayout;
    private AppCompatTextView addressText;
    private AppCompatTextView emailText;
    private AppCompatTextView phoneText;
    private AppCompatTextView websiteText;
    private MapView mapView;
    private ProgressWheel progressWheel;
    /**
     * Set only in onMapReady; onRequestPermissionsResult and onDestroy check it for null because
     * they can run while no map has been delivered.
     */
    private GoogleMap googleMap;
    /**
     * Set in onResult just before the map is requested, and null until a non-empty result arrives.
     */
    private Contacts contacts;
    private Toolbar toolbar;


    @Override
    public void finish() {

        super.finish();
        // Called right after super.finish(), so the slide-out animation replaces the default exit
        // on every finish, including the toolbar's home button.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        // Turns off the map's own toolbar buttons; navigation is started from the address row
        // instead.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Runs only now because updateViews adds the marker and moves the camera on googleMap.
        updateViews();
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);

    }

    @Override
    public void onResult(ArrayList<GalleryItem> resultItems, long galleryId, ResponseHandler responseHandler) {

        // With an empty list nothing happens here, and the wheel keeps spinning, since it is
        // stopped only in onMapReady or onError.
        if(!resultItems.isEmpty()){

            GalleryItem item = resultItems.get(0);
            RequestParams mapping = new RequestParams();

            // Five field names, each mapped to itself, are passed to ItemMapper.map to fill the
            // new Contacts object from the first item.
            mapping.put("name","name");
            mapping.put("email","email");
            mapping.put("phone","phone");
            mapping.put("address","address");
            mapping.put("website","website");

            Contacts contacts = new Contacts();
            ItemMapper.map(item,mapping,contacts,false);

            this.contacts = contacts;
            insideLayout.setVisibility(View.VISIBLE);

            // The map is requested only after contacts is set, so onMapReady and updateViews find
            // it filled in; the callback comes back asynchronously.
            mapView.getMapAsync(this);

        }

    }

    @Override
    public void onError(String message) {

        // Shows the error text and removes the wheel; the content layout is not made visible on
        // this path.
        ScreenUtils.showMessage(this,message);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {

        // The four checks are separate ifs, but a click matches at most the row whose id equals
        // the view's id; a row whose value is null does nothing.
        if(view.getId() == addressLayout.getId() && contacts.getAddress() != null){

            // Builds a turn-by-turn navigation URI from the coordinates, e.g. latitude 45.5 and
            // longitude 9.2 give "google.navigation:q=45.5,9.2".
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Double.toString(contacts.getAddress().getLatitude())
                    + "," + Double.toString(contacts.getAddress().getLongitude()));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limits the intent to the Google Maps app, so without it installed startActivity
            // throws ActivityNotFoundException and the message below is shown.
            mapIntent.setPackage("com.google.android.apps.maps");

            try {

                startActivity(mapIntent);

            }catch (ActivityNotFoundException ex){

                ScreenUtils.showMessage(this,getString(R.string.no_app_handle_content));

            }

        }

        if(view.getId() == emailLayout.getId() && contacts.getEmail() != null){

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // Uri.fromParts makes a mailto: URI from the address; ACTION_SENDTO with that scheme
            // resolves to mail apps.
            emailIntent.setData(Uri.fromParts("mailto", contacts.getEmail(), null));

            try {

                // The chooser, titled with the send_email string, lets the user pick the mail app
                // each time.
                startActivity(Intent.createChooser(emailIntent,getString(R.string.send_email)));

            }catch (ActivityNotFoundException ex){

                ScreenUtils.showMessage(this,getString(R.string.no_app_handle_content));

            }

        }

        if(view.getId() == phoneLayout.getId() && contacts.getPhone() != null){

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intentCall = new Intent(Intent.ACTION_DIAL);
            intentCall.setData(Uri.fromParts("tel", contacts.getPhone(), null));

            try {

                startActivity(intentCall);

            }catch (ActivityNotFoundException ex){

                ScreenUtils.showMessage(this,getString(R.string.no_app_handle_content));

            }

        }

        if(view.getId() == websiteLayout.getId() && contacts.getWebsite() != null){

            AppUtils.openLink(this,contacts.getWebsite(),getString(R.string.website));

        }

    }

    /**
     * Called from onMapReady, so both contacts and googleMap are set. Each of the four values
     * either fills its text or hides its row; a missing address also hides the map, and INVISIBLE
     * keeps the map's space in the layout where GONE would not.
     */
    public void updateViews(){

        if(contacts.getAddress() != null) {

            LatLng pos = new LatLng(contacts.getAddress().getLatitude(), contacts.getAddress().getLongitude());

            MarkerOptions options = new MarkerOptions();
            options.position(pos);
            options.title(contacts.getAddress().getName());

            googleMap.addMarker(options);
            // Jumps without animation to the marker at zoom level 13.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 13));
            addressText.setText(contacts.getAddress().getFormattedAddress());

        }else{

            addressLayout.setVisibility(View.GONE);
            mapView.setVisibility(View.INVISIBLE);

        }

        if(contacts.getEmail() != null){

            emailText.setText(contacts.getEmail());

        }else{

            emailLayout.setVisibility(View.GONE);

        }

        if(contacts.getPhone() != null){

            phoneText.setText(contacts.getPhone());

        }else{

            phoneLayout.setVisibility(View.GONE);

        }

        if(contacts.getWebsite() != null){

            websiteText.setText(contacts.getWebsite());

        }else{

            websiteLayout.setVisibility(View.GONE);

        }

        // With the permission granted the my-location layer is enabled at once; otherwise the
        // system dialog is shown and its answer arrives in onRequestPermissionsResult under
        // request code 883.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            this.googleMap.setMyLocationEnabled(true);

        }else{

            // Request the location permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    883);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contacts);

        toolbar = findViewById(R.id.contacts_toolbar);
        insideLayout = findViewById(R.id.contacts_layout_inside);
        addressLayout = findViewById(R.id.contacts_layout_address);
        emailLayout = findViewById(R.id.contacts_layout_email);
        phoneLayout = findViewById(R.id.contacts_layout_phone);
        websiteLayout = findViewById(R.id.contacts_layout_website);

        addressText = findViewById(R.id.contacts_txt_address);
        emailText = findViewById(R.id.contacts_txt_email);
        phoneText = findViewById(R.id.contacts_txt_phone);
        websiteText = findViewById(R.id.contacts_txt_website);
        mapView  = findViewById(R.id.contacts_mapview);
        progressWheel = findViewById(R.id.contacts_pbar);

        // MapView needs each lifecycle callback forwarded from its host; here onCreate is passed
        // null, so no saved map state is handed to it.
        mapView.onCreate(null);

        addressLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_black);
        
        // The swipe-back gesture is tracked from the left edge and turned off entirely on KitKat
        // and earlier (API 19 and below).
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) getSwipeBackLayout().setEnableGesture(false);

        // On tall screens every side takes the left padding
        if(AppUtils.isTallScreen(getApplicationContext())){

            this.addressLayout.setPadding(this.addressLayout.getPaddingLeft(),this.addressLayout.getPaddingLeft(),
                    this.addressLayout.getPaddingLeft(),this.addressLayout.getPaddingLeft());
            this.emailLayout.setPadding(this.emailLayout.getPaddingLeft(),this.emailLayout.getPaddingLeft(),
                    this.emailLayout.getPaddingLeft(),this.emailLayout.getPaddingLeft());
            this.phoneLayout.setPadding(this.phoneLayout.getPaddingLeft(),this.phoneLayout.getPaddingLeft(),
                    this.phoneLayout.getPaddingLeft(),this.phoneLayout.getPaddingLeft());

        }

        // The result comes back through this activity's onResult or onError.
        GalleryApi.load(this,337,null,true,this);

    }

    @Override
    protected void onPause() {

        // Forwarded before super.onPause; onStart, onResume, onStop, onLowMemory and onDestroy
        // forward the same way.
        this.mapView.onPause();
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        // Turns off the my-location layer before the MapView is destroyed; the permission is
        // checked again because setMyLocationEnabled requires the location permission to be held.
        if (this.googleMap != null && this.googleMap.isMyLocationEnabled()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            this.googleMap.setMyLocationEnabled(false);

        }

        this.mapView.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        this.mapView.onLowMemory();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){

        // Only the request code used in updateViews is handled.
        if (requestCode == 883) {

            // Request for location permission.
            if (permissions.length == 1 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The my-location layer is enabled only when the single requested permission came
                // back granted; a denial leaves the map without it.
                if(this.googleMap != null){

                    this.googleMap.setMyLocationEnabled(true);

                }

            }

        }

    }

    @Override
    protected void onResume() {

        // Reports the screen view through AppUtils before resuming the activity and the map.
        AppUtils.trackScreen(this,getString(R.string.contacts));
        super.onResume();
        this.mapView.onResume();

    }

    @Override
    protected void onStart() {

        super.onStart();
        this.mapView.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();
        this.mapView.onStop();

    }
    
}
