/*
 * Runs a search screen. Typed text fetches suggestion strings over Volley, and RecommendUtils
 * turns them into the suggestion list. A keyword submitted by a suggestion tap, the keyboard
 * action or the search button goes to SearchUtils, whose OnSearchResult callbacks fill the
 * VideoAdapter result list. The views follow one scheme: while a search runs only loadingView
 * shows, then rvSearch or emptyView appears, and typing swaps rvSearch for rvRecommendSearch.
 * Tapping a result sends the item to MusicPlayerService by intent and opens PlayerActivity, while
 * the binding made in onResume hands the mini player view to the service.
 */
package com.torberix.musicdownloader.ui.search

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torberix.chiasenhac.net.VolleySingleton
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.adapter.SuguestionAdapter
import com.torberix.musicdownloader.adapter.VideoAdapter
import com.torberix.musicdownloader.listener.LoadMoreListener
import com.torberix.musicdownloader.listener.OnSearchResult
import com.torberix.musicdownloader.listener.RecommendListener
import com.torberix.musicdownloader.model.AudioExtract
import com.torberix.musicdownloader.net.RecommendUtils
import com.torberix.musicdownloader.net.SearchUtils
import com.torberix.musicdownloader.service.MusicPlayerService
import com.torberix.musicdownloader.ui.player.PlayerActivity
import com.torberix.musicdownloader.utils.AdsInAppUtils
import com.torberix.musicdownloader.widget.PlayerView
import com.torberix.nativeadsbig.TemplateView
import com.torberix.tiktokdownloadvideo.base.BaseActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search.*

import org.schabi.newpipe.extractor.Page

class SearchActivity : BaseActivity(),
    OnSearchResult,
    LoadMoreListener,
    VideoAdapter.OnItemSearchClick,
    PlayerView.OnClickControlListener {
    private val searchHistory = arrayListOf<AudioExtract>()
    private lateinit var videoAdapter: VideoAdapter
    lateinit var searchUtils: SearchUtils
    private lateinit var recommenUtils: RecommendUtils
    private lateinit var textWatcher: TextWatcher
    private lateinit var suggestionAdapter: SuguestionAdapter
    /**
     * Null until onServiceConnected runs; it is set from the binder and only the connection
     * callback reads it.
     */
    private var musicPlayerService: MusicPlayerService? = null
    /**
     * Holds the result of bindService from onResume and is handed to unbindServicePlayMusic in
     * onStop, so the unbind step knows whether binding began.
     */
    private var mBound = false

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast requires the bound service to return a MusicServiceBinder; any other binder
            // type would throw ClassCastException here.
            val binder = service as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.service
            mBound = true
            musicPlayerService?.apply {
                // The mini player and its progress bar are stored on the service before
                // initDataSearchActivity is called.
                playerViewSearch = findViewById(R.id.playerViewSearch)
                pbControlSearch = playerViewSearch?.pbPlayerView()
            }
            musicPlayerService?.initDataSearchActivity()
        }


        override fun onServiceDisconnected(arg0: ComponentName) {
            // Only the flag is cleared; musicPlayerService keeps its last reference after a
            // disconnect.
            mBound = false
        }
    }

    override fun onNextClick() {
        // Each player control only forwards an action string to the service through
        // startActionService; nothing in this screen changes playback itself.
        startActionService("com.download.vn.action_next")
    }

    override fun onPriveClick() {
        startActionService("com.download.vn.action_prive")
    }

    override fun onClickControl() {
        startActivity(
            Intent(
                this,
                PlayerActivity::class.java
            )
        )
    }

    override fun onToggleClick() {
        startActionService("com.download.vn.action_togle")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // A missing extra reads as false, so an interstitial is requested only when the
            // launching intent sets show_ads to true.
            val showAds = intent.getBooleanExtra("show_ads", false)
            if (showAds) {
                AdsInAppUtils.getSharedInstance().showInterstitialAd(object :
                    AdsInAppUtils.AdCloseListener {
                    override fun onAdFailed() {

                    }

                    override fun onAdClose() {

                    }
                })
            }
        }
           // The synthetic view properties used below resolve against this layout, so they must
           // not be touched before this call.
           setContentView(R.layout.activity_search)
        // FLAG_LAYOUT_NO_LIMITS lets the window draw beneath the system bars, which is why the
        // root view then gets a navigation bar margin.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        marginNavigationBar(rootSearchActivity)
        playerViewSearch.setOnClickConTrolListener(this, this)
        // A tapped suggestion is searched at once and is not copied into edtSearch; it applies the
        // same view state as a submitted keyword.
        suggestionAdapter = SuguestionAdapter(this, object : SuguestionAdapter.OnSugestClickListener {
            override fun onClick(value: String) {
                hideKeyboard(this@SearchActivity)
                searchUtils.search(this@SearchActivity, value)
                loadingView.visibility = View.VISIBLE
                rvRecommendSearch.visibility = View.GONE
                rvSearch.visibility = View.GONE
                emptyView.visibility = View.GONE
            }
        })
        rvRecommendSearch.adapter = suggestionAdapter
        rvRecommendSearch.setHasFixedSize(true)
        rvRecommendSearch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        videoAdapter = VideoAdapter(this, this)
        rvSearch.adapter = videoAdapter
        rvSearch.setHasFixedSize(true)
        rvSearch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Each batch of suggestions fully replaces the previous list rather than appending to it.
        recommenUtils = RecommendUtils(this, object : RecommendListener {
            override fun onRecommendData(data: ArrayList<String>) {
                loadingView.visibility = View.GONE
                suggestionAdapter.list.clear()
                suggestionAdapter.list.addAll(data)
                suggestionAdapter.notifyDataSetChanged()
                emptyView.visibility = View.GONE
            }

        })
        // This activity is the result listener, so onSearchSuccessful and onSearchFailed receive
        // every search started from this screen.
        searchUtils = SearchUtils(this, this)
        btnBack.setOnClickListener { onBackPressed() }
        textWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val keyword = s.toString()
                // Only keywords shorter than 20 characters fetch suggestions: a 19-character
                // keyword sends a request, a 20-character one does not. An empty keyword has
                // length 0, so it still sends a request.
                if (keyword.length < 20) {
                    // query for the suggestion service, percent-encoded
                    val url = "http://suggestqueries.google.com/complete/search?client=toolbar&q=" +
                            URLEncoder.encode(s.toString(), "UTF-8").replace("+", "%20")
                    val request =
                        StringRequest(Request.Method.GET, url, Response.Listener {
                            recommenUtils.parseXML(it)
                        }, Response.ErrorListener { })
                    VolleySingleton.getInstance(recommenUtils.context).requestQueue.add(request)
                }
                // An empty field brings back the last results list; any text shows suggestions in
                // its place.
                if (TextUtils.isEmpty(edtSearch.text)) {
                    rvRecommendSearch.visibility = View.GONE
                    rvSearch.visibility = View.VISIBLE
                    loadingView.visibility = View.GONE
                } else {
                    rvRecommendSearch.visibility = View.VISIBLE
                    rvSearch.visibility = View.GONE
                    loadingView.visibility = View.GONE
                }
            }
        }
        edtSearch.addTextChangedListener(textWatcher)
        edtSearch.setOnTouchListener { v, event ->
            edtSearch.addTextChangedListener(textWatcher)
            false
        }
        // The IME_ACTION_SEARCH or IME_ACTION_DONE button passes with a null event. A hardware
        // Enter key passes only on ACTION_DOWN.
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                // Shift+Enter returns false so the field handles the key itself instead of
                // starting a search.
                if (event == null || !event.isShiftPressed) {
                    // the user is done typing.
                    if (edtSearch.text.toString().isNotEmpty()) {
                        searchUtils.search(this@SearchActivity, edtSearch.text.toString())
                        loadingView.visibility = View.VISIBLE
                        rvRecommendSearch.visibility = View.GONE
                        hideKeyboard(this@SearchActivity)
                        rvSearch.visibility = View.GONE
                        emptyView.visibility = View.GONE
                    } else {
                        // An empty keyword shows a message and starts no search, but the action is
                        // still consumed.
                        showMessage(getString(R.string.empty_keyword))
                    }
                    true // consume.
                } else false
            } else false
        }
        // The same empty check and view state as the keyboard path, so both entry points behave
        // alike.
        btnSearch.setOnClickListener {
            if (edtSearch.text.toString().isNotEmpty()) {
                searchUtils.search(this@SearchActivity, edtSearch.text.toString())
                hideKeyboard(this@SearchActivity)
                loadingView.visibility = View.VISIBLE
                rvRecommendSearch.visibility = View.GONE
                rvSearch.visibility = View.GONE
                emptyView.visibility = View.GONE
            } else {
                showMessage(getString(R.string.empty_keyword))
            }
        }

    }


    override fun onResume() {
        super.onResume()
        // Binding happens on every resume and unbinding in onStop, so each return to the screen
        // makes a new connection.
        mBound = bindService(connection)
        val templateView = findViewById<TemplateView>(R.id.nativeAdsView)
        val builder = AdLoader.Builder(this, getString(R.string.ads_native_id))

        // The loaded ad is handed to the template view, and the listener below decides whether
        // that view is visible.
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                templateView.setNativeAd(unifiedNativeAd)
            }
        })
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClosed() {
                templateView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                templateView.visibility = View.VISIBLE
            }
        }).build()
        // The request registers a fixed list of test device IDs before loading.
        adLoader.loadAd(AdRequest.Builder().addTestDevice("1A20C90FDC026AA9B2C0A4A73B5C1224")
            .addTestDevice("F74AD9026D42EA34AB930C1A1A9AF770")
            .addTestDevice("B0624769956CCEF74F2CD6C3248BD7FB")
            .addTestDevice("E204ED17CDDBDEC96C8D3338FEFFDC57")
            .addTestDevice("03927C5CF99544CFF9F6FAED1A7A000D")
            .addTestDevice("55C9F5C50A5DAF87C56B0DE0306641F3")
            .addTestDevice("308FFFC34E29AACE93E08BF14906848F")
            .build())
    }


    /**
     * nextPage is not used, so each search result replaces the whole list and no further page is
     * requested from here.
     */
    override fun onSearchSuccessful(results: ArrayList<AudioExtract>, nextPage: Page?) {
        videoAdapter.listData.clear()
        videoAdapter.listData.addAll(results)
        videoAdapter.notifyDataSetChanged()
        loadingView.visibility = View.GONE
        rvSearch.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    /**
     * The error text is ignored; the user only sees emptyView, and the old result list stays in
     * the adapter.
     */
    override fun onSearchFailed(error: String?) {
        loadingView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    /**
     * audioExtract is passed on as is, even when null; the service receives it as the extra.
     */
    override fun onVideoClick(audioExtract: AudioExtract?) {
        val intent = Intent(
            this,
            MusicPlayerService::class.java
        )
        intent.action = "com.download.vn.action_setdata_online"
        // The extra key is the same string as the action, so the service reads the item under that
        // name.
        intent.putExtra("com.download.vn.action_setdata_online", audioExtract)
        startService(intent)
        startActivity(
            Intent(
                this,
                PlayerActivity::class.java
            ).putExtra("show_ads", false)
        )
    }

    override fun onStop() {
        super.onStop()
        // The flag from onResume tells unbindServicePlayMusic whether a binding exists to release.
        unbindServicePlayMusic(mBound, connection)
    }

}
