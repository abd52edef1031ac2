package a2z.Mobile.BaseMultiEvent.callbacks;

import android.widget.ListView;

/**
 * Implemented by activities that host list fragments; told when a fragment's list view is ready.
 */
public interface OnListEventListener {
    void onListViewLoaded(ListView listView);
}
