package a2z.Mobile.BaseMultiEvent.Views;

/**
 * Told by IOUtils.downloadAndSaveFileToPrivateCacheStorageAsync, on the UI thread, whether the
 * downloaded image was saved.
 */
public interface ImageListener {
    void onImageSaved(boolean saved);
}
