package a2z.Mobile.BaseMultiEvent.Views;

/**
 * Marker type that IOUtils.downloadAndSaveFileToPrivateCacheStorageAsync accepts for the image a
 * download belongs to; that method calls nothing on it.
 */
public interface ImageListener {
}
