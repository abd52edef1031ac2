/*
 * Shows media-library videos as rows with a title and a thumbnail. Picasso loads the thumbnail
 * from the video's image URL, and a built-in drawable is shown when there is no URL, while loading
 * and on failure. The thumbnail button is made neither focusable nor clickable, so a tap on it
 * falls through to the list row.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.MediaLibrary;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Binds MediaLibrary videos to medialibrary_list_item: title and thumbnail. The thumbnail takes no
 * taps, so a tap reaches the list row.
 */
public class MediaLibraryListAdapter extends ArrayAdapter<MediaLibrary> {

    public MediaLibraryListAdapter(Context context, List<MediaLibrary> videos) {
        super(context, 0, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.medialibrary_list_item, parent, false);
        }
        MediaLibrary video = getItem(position);
        ((TextView) v.findViewById(R.id.txtVwVideoTitle)).setText(video.Title());
        ImageButton thumbnail = (ImageButton) v.findViewById(R.id.mediaLibraryThumbnail);
        // A focusable button inside a row would block the list's item click, so focus is turned
        // off here.
        thumbnail.setFocusable(false);
        thumbnail.setClickable(false);
        // A null or empty URL uses the built-in drawable directly, with no request made.
        if (TextUtils.isEmpty(video.ExternalAssetImgURL())) {
            thumbnail.setImageResource(R.drawable.egg);
        } else {
            // Picasso shows the placeholder first, which replaces a recycled row's old picture. It
            // uses the same drawable if the load fails.
            Picasso.with(getContext())
                    .load(video.ExternalAssetImgURL())
                    .placeholder(R.drawable.egg)
                    .error(R.drawable.egg)
                    .into(thumbnail);
        }
        return v;
    }
}
