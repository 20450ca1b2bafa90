package dune.remoteControl.dataClasses.playlist;

/**
 * One entry of a player playlist, known only by its url. Equality stays identity, so a clone is a
 * different item.
 */
public class PlaylistItem implements Cloneable {
    String mUrl;

    public PlaylistItem(String aUrl) {
        mUrl = aUrl;
    }

    /**
     * The item's url, or an empty string when the player gave none.
     */
    public String getName() {
        return mUrl != null ? mUrl : "";
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public PlaylistItem clone() {
        return new PlaylistItem(mUrl);
    }
}
