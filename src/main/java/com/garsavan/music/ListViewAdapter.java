/*
 * Binds each row of the track list from six parallel arrays and reuses row views through a holder
 * kept in the view's tag. Each bind writes the row's index, url and tag into hidden text views
 * that Folders later reads back. It also marks the player's current track, and it starts an
 * AsyncTask to fetch the cover when images are enabled.
 */
package com.garsavan.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * One row a track or station of the parallel arrays that the player also holds.
 */
class ListViewAdapter extends BaseAdapter {
    private Context context;
    private String[] url, artist, name, time, img, tag;
    private InterfaceMusicPlayer musicPlayer;

    ListViewAdapter(Context context, String[] url, String[] artist, String[] name, String[] time, String[] img, String[] tag, InterfaceMusicPlayer musicPlayer) {
        this.context = context;
        this.url = url;
        this.artist = artist;
        this.name = name;
        this.time = time;
        this.img = img;
        this.tag = tag;
        this.musicPlayer = musicPlayer;
    }

    @Override
    public int getCount() {
        // The url array sets the count, so the other arrays must be at least as long.
        return url.length;
    }

    @Override
    public Object getItem(int position) {
        return url[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OneItem oneItem;
        // A new row is inflated from the layout that Theme picks for the current day or night
        // setting; a recycled row keeps the layout it was made with.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(Theme.getItem(MainActivity.noch), parent, false);
            oneItem = new OneItem();
            oneItem.trackGroup = convertView.findViewById(R.id.trackGroup);
            oneItem.trackImage = convertView.findViewById(R.id.trackImage);
            oneItem.trackPlay = convertView.findViewById(R.id.trackPlay);
            oneItem.trackDownload = convertView.findViewById(R.id.trackDownload);
            oneItem.artist = convertView.findViewById(R.id.trackArtist);
            oneItem.name = convertView.findViewById(R.id.trackName);
            oneItem.time = convertView.findViewById(R.id.trackTime);
            oneItem.position = convertView.findViewById(R.id.trackPosition);
            oneItem.url = convertView.findViewById(R.id.trackUrl);
            oneItem.tag = convertView.findViewById(R.id.trackTag);
            convertView.setTag(oneItem);
        } else oneItem = (OneItem) convertView.getTag();

        oneItem.artist.setText(artist[position]);
        oneItem.name.setText(name[position]);
        oneItem.time.setText(time[position]);
        oneItem.position.setText(String.valueOf(position));
        oneItem.url.setText(url[position]);
        oneItem.tag.setText(tag[position]);
        // The listener is set on every bind because a recycled row may now show a different
        // position.
        oneItem.trackDownload.setOnClickListener(view -> musicPlayer.downloadItem(position));

        // The background marks the current track whether it plays or is paused, while the pause
        // icon also needs the player to be playing.
        boolean current = musicPlayer.getCurrentTrack() == position;
        oneItem.trackGroup.setBackgroundResource(current ? Theme.getItemBackClicked(MainActivity.noch) : Theme.getItemBack(MainActivity.noch));
        oneItem.trackPlay.setImageResource(current && musicPlayer.getPlayWhenReady() ? R.mipmap.ic_pause : R.mipmap.ic_play);

        // Clearing the old cover first keeps a recycled row from showing another track's picture
        // while the new one loads. LoadImage later compares against the tag set next.
        oneItem.trackImage.setImageDrawable(null);
        oneItem.trackImage.setTag(img[position]);
        // No cover is loaded when image loading is off or the address is the text "null".
        if (MainActivity.loadImage && !img[position].equals("null")) {
            oneItem.trackImage.setVisibility(View.VISIBLE);
            // The thread pool executor lets several covers download at once instead of one after
            // another.
            new LoadImage(oneItem.trackImage, img[position]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else oneItem.trackImage.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Fetches a cover; a recycled row that shows another address by then keeps its own.
     */
    private static class LoadImage extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String address;

        LoadImage(ImageView imageView, String address) {
            this.imageView = imageView;
            this.address = address;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A bad address or a network error gives a null bitmap, which clears the image when it
            // is posted.
            try (InputStream stream = new URL(address).openStream()) {
                return BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (address.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
        }
    }
}
