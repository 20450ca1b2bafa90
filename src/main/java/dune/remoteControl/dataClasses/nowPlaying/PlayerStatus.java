/*
 * Read-only snapshot of player and playback state. The constructor turns null state strings and a
 * null URL into empty strings and strips the storage prefix from the URL, so those getters never
 * return null. Duration and position are stored as given and may be null.
 */
package dune.remoteControl.dataClasses.nowPlaying;

public class PlayerStatus {
    private String mPlayerState;
    private String mPlaybackState;
    private String mPlaybackUrl;
    private Integer mPlaybackDuration;
    private Integer mPlaybackPosition;

    public PlayerStatus(String aPlayerState, String aPlaybackState, String aPlaybackUrl, Integer aPlaybackDuration, Integer aPlaybackPosition) {
        mPlayerState = aPlayerState == null ? "" : aPlayerState;
        mPlaybackState = aPlaybackState == null ? "" : aPlaybackState;
        mPlaybackUrl = aPlaybackUrl != null ? aPlaybackUrl.replace("storage_name://", "") : "";
        mPlaybackDuration = aPlaybackDuration;
        mPlaybackPosition = aPlaybackPosition;
    }

    public String getPlayerState() {
        return mPlayerState;
    }

    public String getPlaybackState() {
        return mPlaybackState;
    }

    public String getPlaybackUrl() {
        return mPlaybackUrl;
    }

    public Integer getPlaybackDuration() {
        return mPlaybackDuration;
    }

    public Integer getPlaybackPosition() {
        return mPlaybackPosition;
    }
}
