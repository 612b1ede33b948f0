/*
 * Fragment that lists .jpg status images in a three-column grid. loadImages picks a source: either
 * a plain folder read with File.listFiles, or the document list from MainActivity's storage roots
 * plus a saved tree URI. Each scan runs on a new background thread, keeps items that are not
 * excluded and whose title ends in ".jpg", and posts the collected list through handler. The
 * posted callback moves the items into mediaList, and a show method rebuilds the adapter and sets
 * the message text, the progress bar and WAppActivity's exit flag. The view fields are assigned in
 * onViewCreated, and context is held from onAttach until onDetach.
 */
package com.downloader.tools.storyandstatus.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.airbnb.lottie.LottieAnimationView;
import com.downloader.tools.storyandstatus.MainActivity;
import com.downloader.tools.storyandstatus.R;
import com.downloader.tools.storyandstatus.WAppActivity;

import app.status.ui.StatusAdapter;

import databinding.FragmentImageBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import models.MediaItem;

import ui.helpers.AppPaths;
import ui.helpers.AppPrefs;
import ui.helpers.SafFileHelper;
import ui.helpers.UiUtilsKt;

import androidx.core.content.ContextCompat;

import runtime.NullChecks;

import androidx.documentfile.provider.DocumentFile;

public final class ImageFragment extends Fragment {
    /**
     * Read by getInstance to choose between returning this object and building a new fragment.
     */
    public static ImageFragment instance = null;
    public static final String TAG;
    public FragmentImageBinding binding;
    /**
     * Set in onAttach and cleared in onDetach; scans and color lookups read it through
     * checkNotNull, which fails while it is null.
     */
    public Context context;
    public RelativeLayout container;
    /**
     * Null until the first showStatuses or showFolderImages call, so the first scan's replaceWith
     * call receives null here; each show call replaces it with a new adapter.
     */
    public StatusAdapter imageAdapter;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so every posted
     * callback runs on that thread rather than on the scan thread.
     */
    public final Handler handler = new Handler();
    /**
     * Changed only on the main thread: each scan collects into a list of its own, and the posted
     * callback puts those items here. Each new StatusAdapter receives this same list object.
     */
    public final List<MediaItem> mediaList = new ArrayList<>();
    /**
     * This and the other view fields below are copied from the binding in onViewCreated.
     */
    public TextView messageTextView;
    public LottieAnimationView progressBar;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;

    static {
        // The companion object built here is not kept anywhere.
        new Companion(null);
        TAG = "ImageFragment";
    }

    /**
     * Runs on the thread started by loadStatusesAsync. It turns each storage-root document into a
     * MediaItem, using SafFileHelper to resolve the File and taking the name and the Uri string.
     * When the Business status folder exists, the SDK level is high enough and a tree URI is
     * saved, it does the same for each child of that tree. Any exception drops what was collected
     * and posts showScanFailure instead of results.
     */
    public static final void scanStatuses(ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        try {
            List<MediaItem> found = new ArrayList<>();
            // Null or empty roots go straight to the empty state, so the saved tree is not read on
            // this path even if it holds images.
            if (MainActivity.Companion.getStorageRoots() == null || MainActivity.Companion.getStorageRoots().length == 0) {
                imageFragment.handler.post(() -> {
                    UiUtilsKt.replaceWith(imageFragment.mediaList, found, imageFragment.imageAdapter);
                    showNoStatuses(imageFragment);
                });
            } else {
                for (DocumentFile document : MainActivity.Companion.getStorageRoots()) {
                    Context context2 = imageFragment.context;
                    NullChecks.checkNotNull(context2);
                    MediaItem mediaItem = new MediaItem(SafFileHelper.INSTANCE.getFile(context2, document.getUri()), document.getName(), document.getUri().toString());
                    if (!mediaItem.isExcluded()) {
                        String title = mediaItem.getTitle();
                        NullChecks.checkExpressionNotNull(title, "status.title");
                        // The false argument makes the suffix test case-sensitive: "a.jpg" is
                        // kept, "a.JPG" is skipped.
                        if (StringsKt.endsWith(title, ".jpg", false)) {
                            found.add(mediaItem);
                        }
                    }
                }
                // On Android 10+ the statuses are also read through the saved document tree
                if (AppPaths.whatsappBusinessStatusDir.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Context prefsContext = imageFragment.requireContext();
                    NullChecks.checkExpressionNotNull(prefsContext, "requireContext()");
                    // An empty stored value means no tree has been chosen, so the tree is read
                    // only when the value is non-empty.
                    if (!NullChecks.areEqual(new AppPrefs(prefsContext).getWhatsappBusinessUri(), "")) {
                        Context treeContext = imageFragment.requireContext();
                        NullChecks.checkExpressionNotNull(treeContext, "requireContext()");
                        String treeUri = new AppPrefs(treeContext).getWhatsappBusinessUri();
                        Context documentContext = imageFragment.requireContext();
                        Uri parse = Uri.parse(treeUri);
                        NullChecks.checkExpressionNotNull(parse, "parse(this)");
                        // A null tree root fails checkNotNull, and the catch below turns that
                        // failure into showScanFailure.
                        DocumentFile treeRoot = DocumentFile.fromTreeUri(documentContext, parse);
                        NullChecks.checkNotNull(treeRoot);
                        for (DocumentFile treeFile : treeRoot.listFiles()) {
                            Context context3 = imageFragment.context;
                            NullChecks.checkNotNull(context3);
                            MediaItem mediaItem2 = new MediaItem(SafFileHelper.INSTANCE.getFile(context3, treeFile.getUri()), treeFile.getName(), treeFile.getUri().toString());
                            if (!mediaItem2.isExcluded()) {
                                String title2 = mediaItem2.getTitle();
                                NullChecks.checkExpressionNotNull(title2, "status.title");
                                if (StringsKt.endsWith(title2, ".jpg", false)) {
                                    found.add(mediaItem2);
                                }
                            }
                        }
                    }
                }
                // found is created fresh for each scan, and only this callback merges it into
                // mediaList before the adapter is rebuilt.
                imageFragment.handler.post(() -> {
                    UiUtilsKt.replaceWith(imageFragment.mediaList, found, imageFragment.imageAdapter);
                    showStatuses(imageFragment);
                });
            }
            SwipeRefreshLayout swipeRefreshLayout2 = imageFragment.swipeRefreshLayout;
            if (swipeRefreshLayout2 == null) {
                NullChecks.throwUninitialized("swipeRefreshLayout");
                swipeRefreshLayout2 = null;
            }
            // Posted after the result callback, and the handler runs posts in order, so the
            // spinner stops after the list is shown.
            imageFragment.handler.post(() -> imageFragment.swipeRefreshLayout.setRefreshing(false));
        } catch (Exception unused) {
            // On failure no result callback is posted, and the refresh stop above may not have
            // been posted either; showScanFailure receives the swipe layout for that case.
            imageFragment.handler.post(() -> showScanFailure(imageFragment));
        }
    }

    /**
     * Runs on the handler's thread after replaceWith. With items, it hides and clears the message.
     * With none, for example roots that exist but hold no ".jpg" titles, it shows "No Files Found"
     * without the toast that showNoStatuses adds. Either way it builds a new StatusAdapter over
     * the shared mediaList, installs it, hides the progress bar and allows the activity to exit.
     */
    public static final void showStatuses(ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        LottieAnimationView lottieAnimationView = null;
        if (imageFragment.mediaList.size() > 0) {
            TextView textView2 = imageFragment.messageTextView;
            if (textView2 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView2 = null;
            }
            UiUtilsKt.hide(textView2);
            TextView textView3 = imageFragment.messageTextView;
            if (textView3 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView3 = null;
            }
            textView3.setText("");
        } else {
            TextView textView4 = imageFragment.messageTextView;
            if (textView4 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView4 = null;
            }
            UiUtilsKt.show(textView4);
            TextView textView5 = imageFragment.messageTextView;
            if (textView5 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView5 = null;
            }
            textView5.setText("No Files Found");
        }
        RelativeLayout relativeLayout = imageFragment.container;
        if (relativeLayout == null) {
            NullChecks.throwUninitialized("container");
            relativeLayout = null;
        }
        // A new adapter is created on each load; the next scan's replaceWith call receives this
        // one.
        imageFragment.imageAdapter = new StatusAdapter(imageFragment.mediaList, relativeLayout);
        RecyclerView recyclerView2 = imageFragment.recyclerView;
        if (recyclerView2 == null) {
            NullChecks.throwUninitialized("recyclerView");
            recyclerView2 = null;
        }
        StatusAdapter statusAdapter = imageFragment.imageAdapter;
        if (statusAdapter == null) {
            NullChecks.throwUninitialized("imageAdapter");
            statusAdapter = null;
        }
        recyclerView2.setAdapter(statusAdapter);
        StatusAdapter statusAdapter2 = imageFragment.imageAdapter;
        if (statusAdapter2 == null) {
            NullChecks.throwUninitialized("imageAdapter");
            statusAdapter2 = null;
        }
        // Called right after setAdapter so the grid binds the rows that replaceWith has just
        // placed in mediaList.
        statusAdapter2.notifyDataSetChanged();
        LottieAnimationView lottieAnimationView2 = imageFragment.progressBar;
        if (lottieAnimationView2 == null) {
            NullChecks.throwUninitialized("progressBar");
        } else {
            lottieAnimationView = lottieAnimationView2;
        }
        UiUtilsKt.hide(lottieAnimationView);
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Images: 3");
    }

    /**
     * Used when there are no storage roots. It hides the progress bar, shows the message and a
     * toast, and re-enables exit. It does not build a new adapter, so any adapter already
     * installed stays on the recycler view.
     */
    public static final void showNoStatuses(ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        LottieAnimationView lottieAnimationView = imageFragment.progressBar;
        TextView textView = null;
        if (lottieAnimationView == null) {
            NullChecks.throwUninitialized("progressBar");
            lottieAnimationView = null;
        }
        UiUtilsKt.hide(lottieAnimationView);
        TextView textView2 = imageFragment.messageTextView;
        if (textView2 == null) {
            NullChecks.throwUninitialized("messageTextView");
            textView2 = null;
        }
        UiUtilsKt.show(textView2);
        TextView textView3 = imageFragment.messageTextView;
        if (textView3 == null) {
            NullChecks.throwUninitialized("messageTextView");
        } else {
            textView = textView3;
        }
        textView.setText("No Files Found");
        // The toast goes out together with the on-screen message, so the user also sees the empty
        // state as a popup.
        UiUtilsKt.showFragmentToast(imageFragment, "No Files Found");
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Images: 4");
    }

    /**
     * Runs on the thread started by loadFolderAsync. It lists the given folder, sorts it, filters
     * the entries into MediaItems with the absolute path, then appends the qualifying files of
     * legacyStatusDirAlt. A null listing (not a directory, or the read failed) or an empty listing
     * goes to showNoFolderImages, and the secondary folder is then not read at all. For example,
     * an empty primary folder beside an alt folder holding images still shows "No Files Found".
     */
    public static final void scanFolder(File wAFolder, ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(wAFolder, "$wAFolder");
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        try {
            File[] files = wAFolder.listFiles();
            List<MediaItem> found = new ArrayList<>();
            if (files != null && !(files.length == 0)) {
                // Arrays.sort orders Files by pathname, for example "a.jpg" before "b.jpg". Only
                // the primary folder is sorted; the secondary entries are appended after it in
                // listing order.
                Arrays.sort(files);
                Iterator iterator = ArrayIteratorKt.iterator(files);
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    MediaItem mediaItem = new MediaItem(file, file.getName(), file.getAbsolutePath());
                    if (!mediaItem.isExcluded()) {
                        String title = mediaItem.getTitle();
                        NullChecks.checkExpressionNotNull(title, "status.title");
                        if (StringsKt.endsWith(title, ".jpg", false)) {
                            found.add(mediaItem);
                        }
                    }
                }
                // Images from the secondary folder are added unless it is the folder just scanned
                File secondaryFolder = AppPaths.legacyStatusDirAlt;
                // When loadImages fell back to legacyStatusDirAlt, the scanned folder is that same
                // folder, and this check keeps its files from being added twice.
                if (!NullChecks.areEqual(wAFolder, secondaryFolder)) {
                    File[] secondaryFiles = secondaryFolder.listFiles();
                    // A null listing of the secondary folder is skipped, so the primary results
                    // are still shown.
                    if (secondaryFiles != null) {
                        Iterator iterator2 = ArrayIteratorKt.iterator(secondaryFiles);
                        while (iterator2.hasNext()) {
                            File file2 = (File) iterator2.next();
                            MediaItem mediaItem2 = new MediaItem(file2, file2.getName(), file2.getAbsolutePath());
                            if (!mediaItem2.isExcluded()) {
                                String title2 = mediaItem2.getTitle();
                                NullChecks.checkExpressionNotNull(title2, "status.title");
                                if (StringsKt.endsWith(title2, ".jpg", false)) {
                                    found.add(mediaItem2);
                                }
                            }
                        }
                    }
                }
                // The merged list, primary images first, is handed to the main thread just as in
                // scanStatuses.
                imageFragment.handler.post(() -> {
                    UiUtilsKt.replaceWith(imageFragment.mediaList, found, imageFragment.imageAdapter);
                    showFolderImages(imageFragment);
                });
            } else {
                imageFragment.handler.post(() -> {
                    UiUtilsKt.replaceWith(imageFragment.mediaList, found, imageFragment.imageAdapter);
                    showNoFolderImages(imageFragment);
                });
            }
            SwipeRefreshLayout swipeRefreshLayout2 = imageFragment.swipeRefreshLayout;
            if (swipeRefreshLayout2 == null) {
                NullChecks.throwUninitialized("swipeRefreshLayout");
                swipeRefreshLayout2 = null;
            }
            // This is the folder scan's counterpart of the refresh stop in scanStatuses and is
            // posted after the result callback in the same way.
            imageFragment.handler.post(() -> imageFragment.swipeRefreshLayout.setRefreshing(false));
        } catch (Exception unused) {
            imageFragment.handler.post(() -> showScanFailure(imageFragment));
        }
    }

    /**
     * Folder-scan counterpart of showStatuses with the same steps: the message set by list size, a
     * new adapter over mediaList, the progress bar hidden and exit allowed again. A primary folder
     * whose files are all excluded or not ".jpg" reaches the empty-message branch here rather than
     * showNoFolderImages.
     */
    public static final void showFolderImages(ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        LottieAnimationView lottieAnimationView = null;
        if (imageFragment.mediaList.size() > 0) {
            TextView textView2 = imageFragment.messageTextView;
            if (textView2 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView2 = null;
            }
            UiUtilsKt.hide(textView2);
            TextView textView3 = imageFragment.messageTextView;
            if (textView3 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView3 = null;
            }
            textView3.setText("");
        } else {
            TextView textView4 = imageFragment.messageTextView;
            if (textView4 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView4 = null;
            }
            UiUtilsKt.show(textView4);
            TextView textView5 = imageFragment.messageTextView;
            if (textView5 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView5 = null;
            }
            textView5.setText("No Files Found");
        }
        RelativeLayout relativeLayout = imageFragment.container;
        if (relativeLayout == null) {
            NullChecks.throwUninitialized("container");
            relativeLayout = null;
        }
        imageFragment.imageAdapter = new StatusAdapter(imageFragment.mediaList, relativeLayout);
        RecyclerView recyclerView2 = imageFragment.recyclerView;
        if (recyclerView2 == null) {
            NullChecks.throwUninitialized("recyclerView");
            recyclerView2 = null;
        }
        StatusAdapter statusAdapter = imageFragment.imageAdapter;
        if (statusAdapter == null) {
            NullChecks.throwUninitialized("imageAdapter");
            statusAdapter = null;
        }
        recyclerView2.setAdapter(statusAdapter);
        StatusAdapter statusAdapter2 = imageFragment.imageAdapter;
        if (statusAdapter2 == null) {
            NullChecks.throwUninitialized("imageAdapter");
            statusAdapter2 = null;
        }
        statusAdapter2.notifyDataSetChanged();
        LottieAnimationView lottieAnimationView2 = imageFragment.progressBar;
        if (lottieAnimationView2 == null) {
            NullChecks.throwUninitialized("progressBar");
        } else {
            lottieAnimationView = lottieAnimationView2;
        }
        UiUtilsKt.hide(lottieAnimationView);
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Images: 5");
    }

    /**
     * Shown when the primary folder listing is null or empty. It hides the progress bar, shows the
     * message and a toast, and re-enables exit, leaving the current adapter in place.
     */
    public static final void showNoFolderImages(ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        LottieAnimationView lottieAnimationView = imageFragment.progressBar;
        TextView textView = null;
        if (lottieAnimationView == null) {
            NullChecks.throwUninitialized("progressBar");
            lottieAnimationView = null;
        }
        UiUtilsKt.hide(lottieAnimationView);
        TextView textView2 = imageFragment.messageTextView;
        if (textView2 == null) {
            NullChecks.throwUninitialized("messageTextView");
            textView2 = null;
        }
        UiUtilsKt.show(textView2);
        TextView textView3 = imageFragment.messageTextView;
        if (textView3 == null) {
            NullChecks.throwUninitialized("messageTextView");
        } else {
            textView = textView3;
        }
        textView.setText("No Files Found");
        UiUtilsKt.showFragmentToast(imageFragment, "No Files Found");
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Images: 6");
    }

    /**
     * Posted when a scan fails, or when the fragment left its screen during the scan.
     */
    public static final void showScanFailure(ImageFragment imageFragment) {
        // Unlike the other show methods, it does not null-check the view fields; they are handed
        // to UiUtilsKt.showScanFailure as they are.
        UiUtilsKt.showScanFailure(imageFragment, imageFragment.progressBar, imageFragment.swipeRefreshLayout);
        // Exit is re-enabled on failure as well, so the flag cleared in loadImages is restored on
        // every path shown.
        WAppActivity.Companion.updateCanExit(true);
    }

    /**
     * Pull-to-refresh handler. It repeats the whole source selection in loadImages, which starts a
     * new thread even while an earlier scan is still running.
     */
    public static final void onRefreshAction(ImageFragment imageFragment) {
        NullChecks.checkParameterNotNull(imageFragment, "this$0");
        imageFragment.loadImages();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        NullChecks.checkParameterNotNull(layoutInflater, "inflater");
        // The binding is kept in a field so that onViewCreated can pull the child views from it;
        // its root is the SwipeRefreshLayout returned here.
        FragmentImageBinding inflated = FragmentImageBinding.inflate(layoutInflater, viewGroup, false);
        NullChecks.checkExpressionNotNull(inflated, "inflate(inflater, container, false)");
        this.binding = inflated;
        if (inflated == null) {
            NullChecks.throwUninitialized("binding");
            inflated = null;
        }
        SwipeRefreshLayout b = inflated.getRoot();
        NullChecks.checkExpressionNotNull(b, "binding.root");
        return b;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The context is cleared here. A scan still running afterwards meets a null context at its
        // checkNotNull calls and posts showScanFailure.
        this.context = null;
    }

    /**
     * Copies the views from the binding into fields, sets up the refresh spinner and the
     * three-column grid, then starts the first load. It needs onAttach to have set context,
     * because the color lookups pass it through checkNotNull.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        NullChecks.checkParameterNotNull(view, "view");
        super.onViewCreated(view, bundle);
        FragmentImageBinding binding1 = this.binding;
        if (binding1 == null) {
            NullChecks.throwUninitialized("binding");
            binding1 = null;
        }
        RecyclerView recyclerView2 = binding1.recyclerViewImage;
        NullChecks.checkExpressionNotNull(recyclerView2, "binding.recyclerViewImage");
        this.recyclerView = recyclerView2;
        FragmentImageBinding binding2 = this.binding;
        if (binding2 == null) {
            NullChecks.throwUninitialized("binding");
            binding2 = null;
        }
        LottieAnimationView lottieAnimationView = binding2.progressBarImage;
        NullChecks.checkExpressionNotNull(lottieAnimationView, "binding.progressBarImage");
        this.progressBar = lottieAnimationView;
        FragmentImageBinding binding3 = this.binding;
        if (binding3 == null) {
            NullChecks.throwUninitialized("binding");
            binding3 = null;
        }
        RelativeLayout relativeLayout = binding3.imageContainer;
        NullChecks.checkExpressionNotNull(relativeLayout, "binding.imageContainer");
        this.container = relativeLayout;
        FragmentImageBinding binding4 = this.binding;
        if (binding4 == null) {
            NullChecks.throwUninitialized("binding");
            binding4 = null;
        }
        SwipeRefreshLayout swipeRefreshLayout2 = binding4.swipeRefreshLayout;
        NullChecks.checkExpressionNotNull(swipeRefreshLayout2, "binding.swipeRefreshLayout");
        this.swipeRefreshLayout = swipeRefreshLayout2;
        FragmentImageBinding binding5 = this.binding;
        if (binding5 == null) {
            NullChecks.throwUninitialized("binding");
            binding5 = null;
        }
        TextView textView = binding5.messageTextImage;
        NullChecks.checkExpressionNotNull(textView, "binding.messageTextImage");
        this.messageTextView = textView;
        // An empty VmPolicy replaces whatever VM policy was set before, for the whole process and
        // not just this fragment.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        SwipeRefreshLayout swipeRefreshLayout3 = this.swipeRefreshLayout;
        if (swipeRefreshLayout3 == null) {
            NullChecks.throwUninitialized("swipeRefreshLayout");
            swipeRefreshLayout3 = null;
        }
        Context context2 = this.context;
        NullChecks.checkNotNull(context2);
        int lightBlack = ContextCompat.getColor(context2, R.color.lightBlack);
        Context context3 = this.context;
        NullChecks.checkNotNull(context3);
        int darkBackground = ContextCompat.getColor(context3, R.color.cardview_dark_background);
        Context context4 = this.context;
        NullChecks.checkNotNull(context4);
        int primary = ContextCompat.getColor(context4, R.color.colorPrimary);
        Context context5 = this.context;
        NullChecks.checkNotNull(context5);
        // The spinner cycles through these four resolved colors in the order given.
        swipeRefreshLayout3.setColorSchemeColors(lightBlack, darkBackground, primary, ContextCompat.getColor(context5, R.color.material_on_surface_emphasis_medium));
        SwipeRefreshLayout swipeRefreshLayout4 = this.swipeRefreshLayout;
        if (swipeRefreshLayout4 == null) {
            NullChecks.throwUninitialized("swipeRefreshLayout");
            swipeRefreshLayout4 = null;
        }
        // Refresh is wired only after the views are assigned, since onRefreshAction reaches them
        // through loadImages.
        swipeRefreshLayout4.setOnRefreshListener(() -> onRefreshAction(this));
        RecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 == null) {
            NullChecks.throwUninitialized("recyclerView");
            recyclerView3 = null;
        }
        recyclerView3.setHasFixedSize(true);
        RecyclerView recyclerView4 = this.recyclerView;
        if (recyclerView4 == null) {
            NullChecks.throwUninitialized("recyclerView");
            recyclerView4 = null;
        }
        // The grid uses 3 as its span count.
        recyclerView4.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The first load starts last, once every field that the posted callbacks read has been
        // assigned.
        loadImages();
    }

    public final void loadStatusesAsync() {
        // Each call starts an unmanaged thread, and nothing here joins it or cancels it.
        new Thread(() -> scanStatuses(this)).start();
    }

    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    public final void loadFolderAsync(File file) {
        // The folder argument is captured by the lambda and scanned on the new thread.
        new Thread(() -> scanFolder(file, this)).start();
    }

    /**
     * Returns the stored static fragment when there is one. Otherwise it builds a new fragment
     * without storing it, so repeated calls while instance is null each return a different object.
     */
    public final ImageFragment getInstance() {
        ImageFragment fragment;
        if (instance == null) {
            Log.d(TAG, "getInstance: ImageFragment NEW");
            fragment = new ImageFragment();
        } else {
            Log.d(TAG, "getInstance: ImageFragment EXIST");
            fragment = instance;
        }
        return fragment;
    }

    @SuppressLint({"SetTextI18n"})
    public final Unit loadImages() {
        WAppActivity.Companion companion = WAppActivity.Companion;
        companion.updateCanExit(false);
        Log.d("TAG", "status Data Loaded Images: false 1");
        // The legacy Business folder is scanned alone when the WhatsApp one is absent.
        File file = AppPaths.legacyStatusDir.exists() ? AppPaths.legacyStatusDir : AppPaths.legacyStatusDirAlt;
        // The ternary falls back to legacyStatusDirAlt without checking it, so this test is what
        // catches both legacy folders being missing.
        if (file.exists()) {
            loadFolderAsync(file);
        } else if (AppPaths.whatsappStatusDir.exists() || AppPaths.whatsappBusinessStatusDir.exists()) {
            loadStatusesAsync();
        } else {
            TextView textView = this.messageTextView;
            SwipeRefreshLayout swipeRefreshLayout2 = null;
            if (textView == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView = null;
            }
            UiUtilsKt.show(textView);
            TextView textView2 = this.messageTextView;
            if (textView2 == null) {
                NullChecks.throwUninitialized("messageTextView");
                textView2 = null;
            }
            // This text differs from the "No Files Found" of the scan paths: it marks that no
            // source folder exists at all rather than an empty result.
            textView2.setText("Cant Find Whatsapp Dir");
            // The progress bar goes to hide without the null check used for the other fields.
            UiUtilsKt.hide(this.progressBar);
            UiUtilsKt.showFragmentToast(this, "Cant Find Whatsapp Dir");
            SwipeRefreshLayout swipeRefreshLayout3 = this.swipeRefreshLayout;
            if (swipeRefreshLayout3 == null) {
                NullChecks.throwUninitialized("swipeRefreshLayout");
            } else {
                swipeRefreshLayout2 = swipeRefreshLayout3;
            }
            swipeRefreshLayout2.setRefreshing(false);
            // This branch starts no thread, so exit is re-enabled here directly rather than from a
            // posted callback.
            companion.updateCanExit(true);
            Log.d("TAG", "status Data Loaded Images: 2");
        }
        // The Unit return lets Kotlin callers use loadImages as an expression; the value carries
        // no result.
        return Unit.INSTANCE;
    }

    @Override
    public void onAttach(Context context2) {
        NullChecks.checkParameterNotNull(context2, "context");
        super.onAttach(context2);
        // Stored for the scans and the color lookups; cleared again in onDetach.
        this.context = context2;
    }

    /**
     * Holds no members beyond constructors; one instance is created by the static initializer and
     * then discarded.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
