/*
 * Mutable holder for a playlist's name, URL and item list. The list is stored and returned by
 * reference, so changes made through getItems or to the list passed in are shared.
 */
package dune.remoteControl.dataClasses.playlist;

import java.util.ArrayList;

public class Playlist {
    String mName;
    String mUrl;
    ArrayList<PlaylistItem> mItems;

    public Playlist(String aName, String aUrl, ArrayList<PlaylistItem> aItems) {
        mName = aName;
        mUrl = aUrl;
        mItems = aItems;
    }

    public String getName() {
        return mName;
    }

    public String getNameWithoutExtension() {
        // Removes every ".m3u" occurrence, so "movies.m3u" gives "movies"; throws
        // NullPointerException if the name is null.
        return mName.replace(".m3u", "");
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    public ArrayList<PlaylistItem> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<PlaylistItem> aItems) {
        mItems = aItems;
    }
}
