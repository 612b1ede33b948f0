/*
 * Shows video status items in a three-column grid with pull-to-refresh. loadVideos blocks exit,
 * picks the source and starts startFolderScan or startSafScan. Each scan collects MediaItem
 * objects on a new thread, keeping only those whose isValid returns true, and posts the result
 * back through handler. The posted task replaces videoFiles and then calls one result method,
 * which rebuilds the adapter or shows the empty text and re-enables exit. context is set in
 * onAttach and cleared in onDetach; the colour lookups and SafFileHelper read it.
 */
package com.downloader.tools.storyandstatus.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.downloader.tools.storyandstatus.MainActivity;
import com.downloader.tools.storyandstatus.R;
import com.downloader.tools.storyandstatus.WAppActivity;

import app.status.ui.VideoAdapter;

import databinding.VideoFragmentBinding;

import kotlin.Unit;

import models.MediaItem;

import ui.helpers.AppPaths;
import ui.helpers.AppPrefs;
import ui.helpers.SafFileHelper;
import ui.helpers.UiUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists video items from one of two sources. A direct folder scan is used when mediaDir or
 * statusDir exists. Otherwise a document-tree scan is used when either Android/media status
 * directory exists.
 * Each scan collects on a worker thread and posts the result to the main looper, which puts it in
 * videoFiles.
 */
public final class VideoFragment extends Fragment {

    public RecyclerView recyclerView;
    public LottieAnimationView loadingView;
    public RelativeLayout container;
    public TextView emptyText;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Only tasks posted to the main looper change it, and each new VideoAdapter is built over this
     * same list.
     */
    public final List<MediaItem> videoFiles = new ArrayList<>();
    /**
     * Null until the first scan that reaches showVideoList or showScannedList; each of those
     * replaces it.
     */
    public VideoAdapter adapter;
    /**
     * Bound to the main looper explicitly, so tasks posted from the scan threads run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public VideoFragmentBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = VideoFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = binding.recyclerView;
        loadingView = binding.loadingView;
        container = binding.container;
        swipeRefresh = binding.swipeRefresh;
        emptyText = binding.emptyText;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context, android.R.color.holo_orange_dark),
                ContextCompat.getColor(context, android.R.color.holo_green_dark),
                ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, android.R.color.holo_blue_dark));
        // reloadFiles simply calls loadVideos again, so a pull redoes the source choice.
        swipeRefresh.setOnRefreshListener(this::reloadFiles);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The first load starts before super.onViewCreated is called.
        loadVideos();
        super.onViewCreated(view, savedInstanceState);
    }


    // ---------------- Load Videos ----------------
    @SuppressLint("SetTextI18n")
    public final Unit loadVideos() {
        // Every branch re-enables exit: the no-directory branch does so at once, and the scans do
        // so in their posted result methods.
        WAppActivity.Companion.updateCanExit(false);
        Log.d("TAG", "status Data Loaded Video: false 1");
        File mediaDir = AppPaths.legacyStatusDir;
        File statusDir = AppPaths.legacyStatusDirAlt;

        // The scan starts from mediaDir, or from statusDir when only that exists. startFolderScan
        // appends statusDir contents itself.
        if (mediaDir.exists() || statusDir.exists()) {
            // If both folders exist, mediaDir is listed and statusDir is appended. If only
            // statusDir exists, the scan starts there and startFolderScan skips the append because
            // waFolder equals statusDir.
            startFolderScan(mediaDir.exists() ? mediaDir : statusDir);
        } else {
            // Check if SAF should be used
            File whatsappDir = AppPaths.whatsappStatusDir;
            File businessStatusDir = AppPaths.whatsappBusinessStatusDir;

            if (whatsappDir.exists() || businessStatusDir.exists()) {
                startSafScan();
            } else {
                // Neither a folder source nor a document-tree source exists, so the empty text and
                // a toast are shown and no thread starts.
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Cant Find Whatsapp Dir");
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Cant Find Whatsapp Dir", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
                WAppActivity.Companion.updateCanExit(true);
                Log.d("TAG", "status Data Loaded Video: 2");
            }
        }
        return Unit.INSTANCE;
    }

    // ---------------- Scan SAF ----------------
    public final void startSafScan() {
        new Thread(() -> {
            try {
                // A list of its own, so that a refresh replaces videoFiles rather than append to it.
                List<MediaItem> found = new ArrayList<>();

                // With null or empty storage roots the scan goes straight to onScanEmpty, and the
                // business tree below is never read.
                if (MainActivity.Companion.getStorageRoots() != null && MainActivity.Companion.getStorageRoots().length > 0) {
                    for (DocumentFile file : MainActivity.Companion.getStorageRoots()) {
                        // Each document URI is mapped to a File through SafFileHelper with
                        // context, which is read here on the worker thread.
                        File fileA = SafFileHelper.INSTANCE.getFile(context, file.getUri());
                        String name = file.getName();
                        String uri = file.getUri().toString();
                        MediaItem vf = new MediaItem(fileA, name, uri);
                        if (vf.isValid()) {
                            found.add(vf);
                        }
                    }

                    // Check for android 10 and above
                    if(AppPaths.whatsappBusinessStatusDir.exists()) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // also include files from the saved tree uri
                            if(!new AppPrefs(requireContext()).getWhatsappBusinessUri().equals(""))  {
                                String treeUri = new AppPrefs(requireContext()).getWhatsappBusinessUri();
                                DocumentFile uriFile = DocumentFile.fromTreeUri(requireContext(), Uri.parse(treeUri));
                                for (DocumentFile file : uriFile.listFiles()) {
                                    File fileA = SafFileHelper.INSTANCE.getFile(context, file.getUri());
                                    String name = file.getName();
                                    String uri = file.getUri().toString();
                                    MediaItem vf = new MediaItem(fileA, name, uri);
                                    if (vf.isValid()) {
                                        found.add(vf);
                                    }
                                }
                            }
                        }
                    }

                    // Chosen whenever roots were present, even if every item failed isValid;
                    // showScannedList then shows the empty text from the list size.
                    handler.post(() -> {
                        UiUtilsKt.replaceWith(videoFiles, found, adapter);
                        showScannedList();
                    });
                } else {
                    handler.post(() -> {
                        UiUtilsKt.replaceWith(videoFiles, found, adapter);
                        onScanEmpty();
                    });
                }
                // Posted after the result task, so the spinner stops only once the list has been
                // replaced.
                handler.post(() -> swipeRefresh.setRefreshing(false));
            } catch (Exception e) {
                // Handles any exception from the lookups or the tree listing.
                handler.post(this::onScanFailed);
            }
        }).start();
    }



    @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
    public final void startFolderScan(File waFolder) {
        new Thread(() -> {
            try {
                // A null or empty listing of the starting folder leads to onEmptyFolder.
                File[] files = waFolder.listFiles();
                List<MediaItem> found = new ArrayList<>();

                if (files != null && files.length > 0) {
                    for (File file : files) {
                        MediaItem vf = new MediaItem(file, file.getName(), file.getAbsolutePath());
                        if (vf.isValid()) {
                            found.add(vf);
                        }
                    }

                    File statusDir = AppPaths.legacyStatusDirAlt;
                    // File.equals compares path names, so statusDir is never listed twice.
                    if(!(waFolder.equals(statusDir))) {
                        // also include status files
                        File[] statusFiles = statusDir.listFiles();
                        // A missing or unreadable status folder yields null and adds nothing.
                        if (statusFiles != null) {
                            for (File file : statusFiles) {
                                MediaItem vf = new MediaItem(file, file.getName(), file.getAbsolutePath());
                                if (vf.isValid()) {
                                    found.add(vf);
                                }
                            }
                        }
                    }
                    handler.post(() -> {
                        UiUtilsKt.replaceWith(videoFiles, found, adapter);
                        showVideoList();
                    });
                } else {
                    // Taken only when the starting folder itself is empty or unreadable, and
                    // statusDir is not consulted then. For example, an empty mediaDir with three
                    // files in statusDir ends here with no items shown.
                    handler.post(() -> {
                        UiUtilsKt.replaceWith(videoFiles, found, adapter);
                        onEmptyFolder();
                    });
                }
                handler.post(() -> swipeRefresh.setRefreshing(false));
            } catch (Exception e) {
                handler.post(this::onScanFailed);
            }
        }).start();
    }

    // ---------------- Scan results handling ----------------

    private void onScanEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("No Files Found");
        UiUtilsKt.showFragmentToast(this, "No Files Found");
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Video: 6");

    }

    /**
     * Shared by both scans; it shows the common failure view on loadingView and swipeRefresh, then
     * re-enables exit.
     */
    private void onScanFailed() {
        UiUtilsKt.showScanFailure(this, loadingView, swipeRefresh);
        WAppActivity.Companion.updateCanExit(true);
    }

    private void showScannedList() {
        // The size check covers results with no valid items. With 0 items the text reads "No Files
        // Found" and is visible; with 5 items it is hidden and blank.
        emptyText.setVisibility(videoFiles.size() > 0 ? View.GONE : View.VISIBLE);
        emptyText.setText(videoFiles.size() > 0 ? "" : "No Files Found");
        // A fresh adapter over videoFiles is attached on each result, and container is handed to
        // it.
        adapter = new VideoAdapter(videoFiles, container);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Video: 5");

    }


    private void onEmptyFolder() {
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("No Files Found");
        // getActivity() can be null here, and the toast is then skipped.
        Activity activity = getActivity();
        if (activity != null) {
            // This already runs on the main looper, so runOnUiThread runs the toast immediately.
            activity.runOnUiThread(() ->
                    UiUtilsKt.showFragmentToast(this, "No Files Found")
            );
        }
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Video: 4");
    }


    // ---------------- Folder Scan ----------------
    private void showVideoList() {
        // Same steps as showScannedList; only the log message differs.
        emptyText.setVisibility(videoFiles.size() > 0 ? View.GONE : View.VISIBLE);
        emptyText.setText(videoFiles.size() > 0 ? "" : "No Files Found");
        adapter = new VideoAdapter(videoFiles, container);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        WAppActivity.Companion.updateCanExit(true);
        Log.d("TAG", "status Data Loaded Video: 3");

    }



    // ---------------- Refresh ----------------
    private void reloadFiles() {
        // Reruns the full source selection, so a folder that appears later can switch the source
        // used.
        loadVideos();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Held until onDetach clears it; startSafScan reads it from its worker thread.
        this.context = context;
    }
}
