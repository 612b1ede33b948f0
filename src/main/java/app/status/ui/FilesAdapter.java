/*
 * Shows saved media files in a RecyclerView, one row per MediaItem, each with a Glide thumbnail
 * and share and delete buttons. The list given to the constructor is kept as the adapter's data,
 * not copied, so each removal here also changes the caller's list. After each removal the listener
 * is told whether the list is now empty. Sharing sends a FileProvider content URI through a
 * chooser. Deleting first tries the file directly, and on Android 11 or later a failed attempt
 * falls back to a MediaStore delete request.
 */
package app.status.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.tools.storyandstatus.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import models.MediaItem;
import ui.helpers.UiUtilsKt;

/**
 * Binds the saved files: thumbnail, share and delete. A file the app may not delete itself is
 * handed to the system's delete request (request code 1), whose result WAppActivity applies to
 * mediaItems at mDelPos.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.FileViewHolder> {
    public final List<MediaItem> mediaItems;
    public final StatusAdapterListener listener;
    /**
     * Set before the delete is tried, so it still names the row when the direct delete fails and
     * the system request is started instead.
     */
    public int mDelPos;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first view holder is
     * created; binding, sharing and deleting all rely on it.
     */
    public Context context;

    public interface StatusAdapterListener {
        void setEmptyVisibility(Boolean isEmpty);
    }

    public FilesAdapter(List<MediaItem> mediaItems, StatusAdapterListener listener) {
        this.mediaItems = mediaItems;
        this.listener = listener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        MediaItem item = mediaItems.get(position);
        Glide.with(context).load(item.getFile()).into(holder.thumbnail);
        holder.shareButton.setOnClickListener(view -> shareFile(item));
        // The position is read at the tap, since deletions move the items after it
        holder.deleteButton.setOnClickListener(view -> deleteFile(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    private void shareFile(MediaItem item) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // isValid is true only for a title ending in .mp4 that is not .nomedia, so every other
            // file is offered with an image MIME type.
            shareIntent.setType(item.isValid() ? "video/*" : "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, "com.downloader.tools.storyandstatus", item.getFile()));
            // Without this grant the app picked in the chooser could not read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Share file"));
        } catch (Exception e) {
            Log.e("FilesAdapter", "share " + item.getFile(), e);
            UiUtilsKt.showToast(context, context.getString(R.string.wrong));
        }
    }

    private void deleteFile(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mDelPos = position;
        File file = mediaItems.get(position).getFile();
        // Succeeds only where the app can write the path; the row is then removed at once and the
        // empty state is refreshed.
        if (file.delete()) {
            mediaItems.remove(position);
            notifyItemRemoved(position);
            listener.setEmptyVisibility(mediaItems.isEmpty());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestSystemDelete(file);
        }
    }

    private void requestSystemDelete(File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        // Looks up the MediaStore row whose DATA column equals the file's absolute path. Only the
        // first match's _ID is used, and a null cursor or no match means no request is made.
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                PendingIntent request = MediaStore.createDeleteRequest(context.getContentResolver(),
                        Collections.singletonList(ContentUris.withAppendedId(files, cursor.getLong(0))));
                ((Activity) context).startIntentSenderForResult(request.getIntentSender(), 1, null, 0, 0, 0);
            }
        } catch (Exception e) {
            Log.e("FilesAdapter", "delete " + file, e);
        }
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final ImageButton shareButton;
        public final ImageButton deleteButton;

        public FileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumbnail);
            shareButton = itemView.findViewById(R.id.share);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
