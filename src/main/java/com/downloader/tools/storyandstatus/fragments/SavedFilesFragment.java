/*
 * Shows the files of the saved folder as a three-column grid with pull-to-refresh. refreshFiles
 * checks the folder on the main thread. loadFiles then lists and sorts it on a new thread and
 * posts the outcome back through handler, where savedFiles is replaced and either onFilesFound or
 * onNoFilesFound updates the views. Every load first blocks app exit with updateCanExit(false),
 * and each outcome path turns it back on. onAttach must run before onViewCreated, because the
 * colour lookups read context.
 */
package com.downloader.tools.storyandstatus.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.status.ui.FilesAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.downloader.tools.storyandstatus.R;
import com.downloader.tools.storyandstatus.WAppActivity;

import databinding.SavedFilesBinding;

import models.MediaItem;

import ui.helpers.AppPaths;
import ui.helpers.UiUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavedFilesFragment extends Fragment implements FilesAdapter.StatusAdapterListener {

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public LottieAnimationView lottieView;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Static, so it is shared by every instance. Each load's result replaces its items on the main
     * thread, and the adapter is built directly over it.
     */
    public static final List<MediaItem> savedFiles = new ArrayList<>();
    /**
     * Static like savedFiles and null until the first non-empty load; onFilesFound replaces it
     * with a new adapter on each such load, after loadFiles has already passed the previous one to
     * replaceWith.
     */
    public static FilesAdapter savedAdapter;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; every task posted here touches views.
     */
    public final Handler handler = new Handler();
    public Context context;
    public SavedFilesBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SavedFilesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // context is non-null only between onAttach and onDetach. The colour lookups in
        // onViewCreated read it.
        context = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = binding.recyclerView;
        swipeRefresh = binding.swipeRefresh;
        progressBar = binding.progressBar;
        emptyText = binding.emptyText;
        lottieView = binding.lottieView;

        // Installs a process-wide StrictMode VM policy that has no checks enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context, android.R.color.holo_orange_dark),
                ContextCompat.getColor(context, R.color.purple_700),
                ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, android.R.color.holo_blue_dark));
        // A pull repeats the whole load, including the folder check and the exit block.
        swipeRefresh.setOnRefreshListener(this::refreshFiles);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        refreshFiles();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshFiles() {
        // Exit stays blocked until an outcome path re-enables it: the missing-folder branch below
        // does so at once, and the other paths do so from tasks posted by loadFiles.
        WAppActivity.Companion.updateCanExit(false);
        Log.d("TAG", "status Data Loaded Saved: false 1");
        File savedDir = new File(AppPaths.saveDir);
        // A missing folder shows the empty state right away and starts no thread.
        if (savedDir.exists()) {
            emptyText.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
            // Only the listing runs off the main thread; loadFiles posts every view change back
            // through handler.
            new Thread(() -> loadFiles(savedDir)).start();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            WAppActivity.Companion.updateCanExit(true);
            Log.d("TAG", "status Data Loaded Saved: 4");

        }
    }

    private void loadFiles(File savedFolder) {
        try {
            // listFiles returns null when the path is not a readable directory, and that case is
            // treated like an empty folder.
            File[] files = savedFolder.listFiles();
            // A list of its own, so that a refresh replaces savedFiles instead of appending
            // duplicates.
            List<MediaItem> found = new ArrayList<>();

            if (files != null && files.length > 0) {
                // File compares by path name, so for example a.jpg sorts before b.mp4.
                Arrays.sort(files);
                for (File f : files) {
                    MediaItem item = new MediaItem(f, f.getName(), f.getAbsolutePath());
                    found.add(item);
                }
                handler.post(() -> {
                    UiUtilsKt.replaceWith(savedFiles, found, savedAdapter);
                    onFilesFound();
                });
            } else {
                handler.post(() -> {
                    UiUtilsKt.replaceWith(savedFiles, found, savedAdapter);
                    onNoFilesFound();
                });
            }
            // Posted after the result task on the same queue, so the refresh spinner stops only
            // after the list has been replaced.
            handler.post(() -> swipeRefresh.setRefreshing(false));
        } catch (Exception e) {
            handler.post(() -> {
                UiUtilsKt.showScanFailure(this, progressBar, swipeRefresh);
                WAppActivity.Companion.updateCanExit(true);
            });
        }
    }

    private void onFilesFound() {
        // The adapter gets this fragment as its listener, so it can call setEmptyVisibility.
        savedAdapter = new FilesAdapter(savedFiles, SavedFilesFragment.this);
        recyclerView.setAdapter(savedAdapter);
        savedAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // Exit stays blocked for 2500 ms after results are shown. In this path it is re-enabled
        // only when isAdded() returns true, while the empty path re-enables it unconditionally.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    WAppActivity.Companion.updateCanExit(true);
                }
                Log.d("TAG", "status Data Loaded Saved: 2");
            }
        }, 2500);

    }

    /**
     * Runs on the main thread after savedFiles has been replaced with the empty result.
     */
    private void onNoFilesFound() {
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        lottieView.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WAppActivity.Companion.updateCanExit(true);
                Log.d("TAG", "status Data Loaded Saved: 3");
            }
        }, 2500);

    }

    @Override
    public void setEmptyVisibility(Boolean isEmpty) {
        if (isEmpty) {
            emptyText.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            lottieView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Held until onDetach clears it.
        this.context = context;
    }
}
