/*
 * Binds a list of media items to recycler rows. Each row's file thumbnail is loaded with Glide,
 * and each row gets three actions: save, share, and a zoomable full-screen preview dialog. The
 * context is taken from the parent in onCreateViewHolder, so binding and every action depend on a
 * holder having been created first. Saving hands the item and container layout to AppPaths, and
 * sharing wraps the URI from shareUri in a send intent.
 */
package app.status.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.tools.storyandstatus.R;
import com.downloader.tools.storyandstatus.utils.ZoomableView;

import java.util.List;

import models.MediaItem;
import ui.helpers.AppPaths;
import ui.helpers.UiUtilsKt;

public class StatusAdapter extends RecyclerView.Adapter<StatusViewHolder> {
    public final List<MediaItem> items;
    public final RelativeLayout container;
    /**
     * Set only in onCreateViewHolder, so it stays null until the first row is created.
     */
    public Context context;

    public StatusAdapter(List<MediaItem> items, RelativeLayout container) {
        this.items = items;
        this.container = container;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_status, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        // Listeners are replaced on every bind, so a recycled holder acts on the item now at this
        // position, not the one it showed before.
        MediaItem item = items.get(position);
        Glide.with(context).load(item.getFile()).into(holder.thumbnail);

        holder.saveButton.setOnClickListener(view -> saveMedia(item, view));
        holder.shareButton.setOnClickListener(view -> shareMedia(item, view));
        holder.thumbnail.setOnClickListener(view-> showFullScreen(item, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The clicked view is not used; saving needs only the item, the context and the container.
     */
    private void saveMedia(MediaItem mediaItem, View view) {
        AppPaths.save(mediaItem, context, container);

    }

    private void shareMedia(MediaItem mediaItem, View view) {
        // Failures, such as FileProvider rejecting a file outside its configured paths, are logged
        // and told to the user.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            // Plain file URI while the base directory exists, otherwise a FileProvider content URI
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri(mediaItem));
            context.startActivity(Intent.createChooser(shareIntent, "Share image"));
            Log.d("TAG", "onBindViewHolder: Share Media name : "+mediaItem.getFile().getName()+" path "
            +mediaItem.getFile().getPath());
        } catch (Exception e) {
            e.printStackTrace();
            UiUtilsKt.showToast(context, context.getString(R.string.wrong));
        }

    }

    /**
     * The URI a status is handed to other apps under; VideoAdapter shares and plays videos by it.
     */
    protected Uri shareUri(MediaItem mediaItem) {
        // FileProvider.getUriForFile throws IllegalArgumentException when the authority has no
        // matching declared provider or the file lies outside its paths; shareMedia catches that.
        return AppPaths.legacyStatusDir.exists() ? Uri.parse("file://" + mediaItem.getFile().getAbsolutePath())
                : FileProvider.getUriForFile(context, "com.downloader.tools.storyandstatus", mediaItem.getFile());
    }

    private void showFullScreen(MediaItem mediaItem, View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the dialog supplies its own window.
        View alertView = LayoutInflater.from(context).inflate(R.layout.view_image_full_screen,null);
        dialogBuilder.setView(alertView);
        ZoomableView zoomableView = alertView.findViewById(R.id.img);
        Glide.with(context).load(mediaItem.getFile()).into(zoomableView);
        AlertDialog dialog = dialogBuilder.create();
        // Window settings are applied between create() and show(), since getWindow() is only
        // usable once the dialog exists and the no-title feature must be requested before its
        // content is installed.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView close = alertView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
