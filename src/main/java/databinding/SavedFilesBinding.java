/*
 * Inflates saved_files.xml, whose root must be a SwipeRefreshLayout, and holds the saved-files
 * list, refresh layout, progress bar, empty-state text and Lottie view, each found by id once. The
 * caller chooses whether the root is added to the given parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.airbnb.lottie.LottieAnimationView;

import com.downloader.tools.storyandstatus.R;

/**
 * The views of saved_files.xml that the code reads, found once by their ids.
 */
public final class SavedFilesBinding {
    private final SwipeRefreshLayout rootView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final ProgressBar progressBar;
    public final TextView emptyText;
    public final LottieAnimationView lottieView;

    private SavedFilesBinding(SwipeRefreshLayout rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyText = rootView.findViewById(R.id.emptyText);
        lottieView = rootView.findViewById(R.id.lottieView);
    }

    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    public static SavedFilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies LayoutParams for the root without attaching it, so attaching is
        // decided only by the flag.
        SwipeRefreshLayout root = (SwipeRefreshLayout) inflater.inflate(R.layout.saved_files, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; a null one with attachToParent true throws
            // NullPointerException here.
            parent.addView(root);
        }
        return new SavedFilesBinding(root);
    }
}
