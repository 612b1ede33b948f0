/*
 * Inflates activity_main.xml and keeps direct references to the main screen's views, so each one
 * is looked up by id only once. The layout is inflated without a parent, so the caller has to
 * attach getRoot() itself, for example as the activity's content view. An id that is missing from
 * the layout leaves its field null, because findViewById returns null rather than throwing.
 */
package com.downloader.tools.storyandstatus.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;

import com.downloader.tools.storyandstatus.R;

/**
 * The views of activity_main.xml that the code reads, found once by their ids.
 */
public final class ActivityMainBinding {
    /**
     * The inflated DrawerLayout root, reachable only through getRoot.
     */
    private final DrawerLayout rootView;
    public final ImageView btnHome;
    public final ImageView clearUrl;
    public final ImageView imgViewer;
    public final VideoView videoViewer;
    public final ImageView imgNav;
    public final EditText instaUrl;
    public final TextView txtWhatsapp;
    public final WebView webView;
    public final NavigationView navmenu;
    public final DrawerLayout drawer;
    public final ConstraintLayout pasteLink;
    public final ConstraintLayout btnDownload;
    public final ConstraintLayout btnWhatsapp;
    public final ConstraintLayout btnFacebook;
    public final LottieAnimationView noDataFound;

    private ActivityMainBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        btnHome = rootView.findViewById(R.id.btnHome);
        clearUrl = rootView.findViewById(R.id.clearUrl);
        imgViewer = rootView.findViewById(R.id.imgViewer);
        videoViewer = rootView.findViewById(R.id.videoViewer);
        imgNav = rootView.findViewById(R.id.imgNav);
        instaUrl = rootView.findViewById(R.id.instaUrl);
        txtWhatsapp = rootView.findViewById(R.id.txtWhatsapp);
        webView = rootView.findViewById(R.id.webView);
        navmenu = rootView.findViewById(R.id.navmenu);
        drawer = rootView.findViewById(R.id.drawer);
        pasteLink = rootView.findViewById(R.id.pasteLink);
        btnDownload = rootView.findViewById(R.id.btnDownload);
        btnWhatsapp = rootView.findViewById(R.id.btnWhatsapp);
        btnFacebook = rootView.findViewById(R.id.btnFacebook);
        noDataFound = rootView.findViewById(R.id.noDataFound);
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException unless the layout's root element is a DrawerLayout.
        // With no parent, the root's layout_ attributes are not turned into LayoutParams until the
        // view is attached.
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
