/*
 * Lets the user choose a preferred main streaming from a list and stores that choice. onCreate
 * reads the blockBack extra and uses the cached streamings when there are any; otherwise it
 * requests them through GalleryApi, with this activity as listener. onResult and showStreams then
 * fill the RecyclerView and close the loading dialog. Tapping a stream only records selectedId and
 * reveals the close button. Pressing that button saves the choice, either directly when blockBack
 * is set or after a yes/no confirmation.
 */
package com.soltelio.radiobruno.Activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.GalleryApi
import app.cache.query.QueryParam
import app.cache.listener.GalleryListener
import app.cache.model.ResponseHandler
import app.cache.model.GalleryItem
import app.list.adapter.CityStreamAdapter
import app.ui.resources.LayoutIds
import com.soltelio.radiobruno.Data.SingleStreaming
import com.soltelio.radiobruno.R
import com.soltelio.radiobruno.CC.AppUtils
import com.soltelio.radiobruno.CC.LoadingDialog
import com.soltelio.radiobruno.CC.ScreenUtils
import com.soltelio.radiobruno.CC.StreamingConverter

class Act_choose_streaming_main : AppCompatActivity(), GalleryListener {
    lateinit var mainStreams: ArrayList<SingleStreaming>
    lateinit var progressDialog: LoadingDialog
    /**
     * Set only from the "blockBack" intent extra; when true, the back key is ignored and the close
     * button starts hidden.
     */
    private var blockBack = false
    /**
     * Stays -1 until onCreate replaces it with the stored preferred streaming.
     */
    private var selectedId = -1L
    /**
     * Becomes true on the first onStreamSelected call and is never reset, so closing then asks for
     * confirmation.
     */
    private var hasSelection = false

    fun loadStreams() {
        val params = ArrayList<QueryParam>()
        params.add(QueryParam("order", false))

        // Passes this activity as the listener, so the answer arrives in onResult or onError.
        GalleryApi.load(applicationContext, 766, params, true, this)
        // The dialog is dismissed by showStreams on success or by onError on failure.
        progressDialog.show()
    }

    fun onStreamSelected(id: Long) {
        selectedId = id
        // Rebinds every row after the selection changes; the safe call skips this if no adapter
        // has been set yet.
        findViewById<RecyclerView>(LayoutIds.choose_streaming_main_rview).adapter?.notifyDataSetChanged()
        // With blockBack set, this is the only way the close button becomes visible, so a stream
        // must be picked before the screen can be left.
        findViewById<AppCompatImageView>(LayoutIds.choose_streaming_img_close).visibility = View.VISIBLE
        hasSelection = true
    }

    fun getBlockBack(): Boolean = blockBack
    fun getHasSelection(): Boolean = hasSelection
    fun getSelectedId(): Long = selectedId

    fun confirmMainChange() {
        // Stays empty if no stream has selectedId, for example while it is still -1, so the
        // message shows a blank name.
        var cityName = ""
        for (s in mainStreams) {
            if (s.id == selectedId) {
                cityName = s.name
                break
            }
        }
        val message = String.format(getString(R.string.really_change_main_streaming), cityName)
        ScreenUtils.createDialogBuilder(this, message)
            .setPositiveButton(R.string.yes) { _, _ ->
                AppUtils.savePreferredStreaming(applicationContext, selectedId)
                // RESULT_OK tells the calling activity that a new preference was saved.
                setResult(Activity.RESULT_OK)
                finish()
            }
            .setNegativeButton(R.string.no, DismissListener)
            .create()
            .show()
    }

    fun showStreams() {
        findViewById<RecyclerView>(LayoutIds.choose_streaming_main_rview).adapter = CityStreamAdapter(this, mainStreams)
        AppUtils.dismissDialog(this, progressDialog)
    }

    override fun onResult(items: ArrayList<GalleryItem>, requestId: Long, handler: ResponseHandler) {
        // Matching streams are added to mainStreams, which onCreate has already created.
        val convertedStreams = StreamingConverter.convertToStreamings(items)
        // Only the main split streams can be chosen here
        for (i in convertedStreams.indices) {
            if (convertedStreams[i].type == "principale-split") mainStreams.add(convertedStreams[i])
        }
        showStreams()
    }

    override fun onError(message: String) {
        ScreenUtils.showMessage(this, message)
        AppUtils.dismissDialog(this, progressDialog)
    }

    override fun onBackPressed() {
        // With blockBack true the back key does nothing.
        if (!blockBack) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_choose_streaming_main)

        val startIntent = intent
        if (startIntent != null) {
            if (startIntent.extras != null) blockBack = intent.getBooleanExtra("blockBack", false)
        }

        mainStreams = ArrayList()
        progressDialog = LoadingDialog(this)
        selectedId = AppUtils.getPreferredStreaming(applicationContext)

        // A cached list is used as it is, without the "principale-split" filter that onResult
        // applies; an empty cache still triggers a network load.
        if (AppUtils.getStreamings(application) != null) {
            val cachedData = AppUtils.getStreamings(application)
            mainStreams = cachedData
            if (cachedData.isEmpty()) loadStreams() else showStreams()
        } else {
            loadStreams()
        }

        findViewById<AppCompatImageView>(LayoutIds.choose_streaming_img_close).setOnClickListener {
            // The "firsttime_cities" flag is cleared on every close, whichever branch follows.
            ScreenUtils.getPreferencesEditor(applicationContext).putBoolean("firsttime_cities", false).apply()
            if (blockBack) {
                // The stored preference is saved without confirmation and the home screen replaces
                // this one.
                AppUtils.savePreferredStreaming(applicationContext, selectedId)
                startActivity(Intent(applicationContext, Act_home::class.java))
                finish()
            } else {
                if (hasSelection) confirmMainChange() else finish()
            }
        }

        if (blockBack) findViewById<ImageView>(LayoutIds.choose_streaming_img_close).visibility = View.GONE
        else findViewById<ImageView>(LayoutIds.choose_streaming_img_close).visibility = View.VISIBLE

        // The layout manager is set here, after the adapter may already have been attached by
        // showStreams.
        findViewById<RecyclerView>(LayoutIds.choose_streaming_main_rview).setHasFixedSize(true)
        findViewById<RecyclerView>(LayoutIds.choose_streaming_main_rview).layoutManager = LinearLayoutManager(applicationContext)

        setSupportActionBar(findViewById<Toolbar>(LayoutIds.toolbar))
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Negative-button handler that only dismisses the confirmation dialog, keeping the current
     * selection.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }
}
