package yuku.alkitab.base.storage;

/**
 * Keys for {@link yuku.afw.storage.Preferences}.
 */
public class Prefkey {
    /** The user has answered the audio-folder prompt (API 30+). */
    public static final String audioURIRetrieved = "audioURIRetrieved";
}
