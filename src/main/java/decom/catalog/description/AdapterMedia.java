/*
 * Lists media entries as rows that show each title with a play or a download icon, depending on
 * whether a matching file is already on local storage. getView recycles rows through a ViewHolder
 * kept in the view tag. It colors the text and icon from the Setting once, when a row is first
 * inflated. Then, on every bind, it asks fileExists, which lists the media-type folder under
 * Constants.FileDir and matches the file names against the entry's Name and MediaFormat.
 */
package decom.catalog.description;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import decom.catalog.R;
import decom.catalog.model.Media;
import decom.catalog.model.Setting;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;

import java.io.File;
import java.util.List;

public class AdapterMedia extends ArrayAdapter<Media> {

    private Context context;
    /**
     * getCount, getItem and getView read this field directly rather than going through the
     * superclass, which was given the same list.
     */
    List<Media> list;
    private Setting setting;

    private final LayoutInflater inflater;

    public AdapterMedia(Context context, List<Media> list, Setting setting) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.setting = setting;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Media getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Media item = list.get(position);
        ViewHolder view;

        if (convertView == null) {
            view = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_media, null);
            view.relative_row_media = (RelativeLayout) convertView.findViewById(R.id.relative_row_media);
            view.imageView = (ImageView) convertView.findViewById(R.id.imageViewMedia);

            view.textView = (DecomTextView) convertView.findViewById(R.id.textViewMedia);
            // Colors are applied only when a row is inflated, and recycled rows keep them; every
            // row uses the same Setting, so they never need to change.
            view.textView.setTextColor(Constants.parseColor(convertView.getResources(), setting.BaseTextColor, false));
            view.imageView.setColorFilter(Constants.parseColor(convertView.getResources(), setting.BaseTextColor, false), PorterDuff.Mode.SRC_ATOP);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }

        view.textView.setText(item.Title);
        // fileExists lists a directory on each bind, so the icon reflects any file that appeared
        // since the row was last shown.
        if (fileExists(item)) {
            view.imageView.setImageResource(R.drawable.ic_play);
        } else {
            view.imageView.setImageResource(R.drawable.ic_download);
        }

        return convertView; // this is needed by the interface
    }

    private boolean fileExists(Media media) {
        // An entry with no Title, or with a Name of 13 characters or fewer, is always reported as
        // not present.
        if (media.Title != null && !TextUtils.isEmpty(media.Name) && media.Name.length() > 13) {
            String subName = media.Name.substring(0, 13) + "." + media.MediaFormat;
            File[] filesForSearch;

            // A Movie type searches Video and a Sound type searches Audio; any other Type,
            // including null, searches Files.
            if (TextUtils.equals(media.Type, Constants.MediaType.Movie.name())) {
                filesForSearch = new File(Constants.FileDir + "/Video").listFiles();
            } else if (TextUtils.equals(media.Type, Constants.MediaType.Sound.name())) {
                filesForSearch = new File(Constants.FileDir + "/Audio").listFiles();
            } else {
                filesForSearch = new File(Constants.FileDir + "/Files").listFiles();
            }
            // the folder may not exist yet
            if (filesForSearch == null) {
                return false;
            }
            for (File file : filesForSearch) {
                // Matches names shaped as any Title.length()+1 characters followed by subName, and
                // the skipped prefix is not compared. Example: Title "Intro", Name
                // "abcdefghijklmnop" and MediaFormat "mp4" give subName "abcdefghijklm.mp4", so
                // "Intro_abcdefghijklm.mp4" matches because substring(6) equals it.
                if (file.getName().length() > media.Title.length() + 1 && TextUtils.equals(file.getName().substring(media.Title.length() + 1), subName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class ViewHolder {
        public RelativeLayout relative_row_media;
        DecomTextView textView;
        ImageView imageView;
    }
}
