/*
 * Base list fragment that adds an optional action-bar search box with delayed filtering, leaving
 * subclasses to implement doSearch and refresh. A subclass calls setHasActionSearchBar(true), and
 * onCreateOptionsMenu then builds the search item, restores any saved term and attaches the
 * listeners. Each edit stores the text in mSavedSearch and reschedules mFilterTask on the
 * main-thread Handler. Pressing the keyboard's search key runs doSearch at once. onResume replays
 * a non-empty saved term through refresh and then clears mIsOnCreate, so text changes before the
 * first resume schedule no search.
 */
package a2z.Mobile.BaseMultiEvent.base;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.callbacks.OnListEventListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseListFragment extends ListFragment {

	protected Menu mMenu;
	protected MenuInflater mMenuInflater;
	protected MenuItem mSearchMenuItem;
	protected EditText searchBox;
	/**
	 * Latest text of the search box, null until the first edit; it restores the expanded box when
	 * the menu is rebuilt and is replayed by onResume.
	 */
	protected String mSavedSearch;
	/**
	 * Term last recorded for analytics; isSearchValid compares mSavedSearch with it to skip
	 * repeats.
	 */
	protected String mPrevSearch;
	protected String mReferrer;
	protected TextWatcher mTextWatcher;
	protected boolean hasSearchBar = false;
	protected OnListEventListener mListEventListener;
	
	protected GoogleAnalytics mGaInstance;
	protected Tracker mGaTracker;

	private Handler mHandler;
	private Runnable mFilterTask;
	/**
	 * True from onCreate until the first onResume finishes; while true, edits only record the text
	 * and schedule no filter.
	 */
	private boolean mIsOnCreate;
	protected ActionBar actionbar;
	
	public BaseListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so the delayed filter task runs on the UI
		// thread.
		mHandler = new Handler();
		// The cast requires the host to be an AppCompatActivity, otherwise a ClassCastException is
		// thrown here.
		setActionbar(((AppCompatActivity) getActivity()).getSupportActionBar());

		mIsOnCreate = true;
		// The task reads mSavedSearch when it runs rather than when it is posted, so it always
		// searches the newest text.
		mFilterTask = new Runnable() {
            @Override
            public void run() {
                doSearch(mSavedSearch);
            }
        };
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(mListEventListener != null)
			mListEventListener.onListViewLoaded(getListView());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mMenu = menu;
		mMenuInflater = inflater;
		if (hasSearchBar)
			setUpSearchMenu();
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		v.setSelected(true);
		// getChildAt indexes only the visible rows, so the first visible position is subtracted:
		// position 12 with row 10 at the top gives child 2; an off-screen row gives null.
		final View rowView = l.getChildAt(position - l.getFirstVisiblePosition());
		if (rowView != null) {
			rowView.setSelected(true);
		}
	}

	public ActionBar getActionbar() {
		return actionbar;
	}

	public void setActionbar(ActionBar actionbar) {
		this.actionbar = actionbar;
	}

	/**
	 * Must be called before the menu is built, since onCreateOptionsMenu checks hasSearchBar;
	 * setHasOptionsMenu makes the framework call it.
	 */
	protected void setHasActionSearchBar(boolean bool) {
		this.hasSearchBar = bool;
		setHasOptionsMenu(bool);
	}

	/**
	 * Relies on mMenu and mMenuInflater having been set by onCreateOptionsMenu.
	 */
	private void setUpSearchMenu() {
		mMenuInflater.inflate(R.menu.products_list_menu, mMenu);
		mSearchMenuItem = mMenu.findItem(R.id.searchActionView);

		mSearchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// On a collapsed item the saved term is put back into the box; returning false
				// keeps the default expand handling.
				if (item.isActionViewExpanded()) return false;
				if (searchBox != null) {
					searchBox.setText(mSavedSearch);
				} 
				return false;
			}
		});
		
		MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, 
				new MenuItemCompat.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Posting defers the focus request until the expanded action view is in the view
				// tree.
				searchBox.post(new Runnable() {
					
					@Override
					public void run() {
						// A fragment detached before this runs has no activity to ask for the keyboard.
						if (getActivity() == null) return;
						try {
							searchBox.requestFocusFromTouch();
							// The keyboard is shown only for an empty term, so restoring a
							// previous search does not pop it up.
							if (mSavedSearch == null || (mSavedSearch != null && mSavedSearch.isEmpty())) {
								InputMethodManager lManager = (InputMethodManager)((AppCompatActivity) getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
								lManager.showSoftInput(searchBox, 0);
							}							
						} catch (NullPointerException e) {
							run();
						}

					}
				});
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clearing the text fires the watcher, which sets mSavedSearch to "" and, after
				// the first resume, schedules doSearch("") to reset the list.
				searchBox.setText("");
				hideSoftKeyboard(searchBox);
				return true;
			}
		});

		searchBox = (EditText) MenuItemCompat.getActionView(mSearchMenuItem)
				.findViewById(R.id.search_bar_text);
		searchBox.setFocusableInTouchMode(true);
		
		// The watcher is attached only further down, so restoring the text here schedules no
		// search; expanding also triggers the focus logic above without showing the keyboard.
		if (mSavedSearch != null && !mSavedSearch.isEmpty()) {
			mSearchMenuItem.expandActionView();
			searchBox.setText(mSavedSearch);
		}
		
		mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(final Editable query) {
				mSavedSearch = query.toString();
				if (!mIsOnCreate) {
                    // Each edit cancels the pending task and reposts it: typing "abc" quickly
                    // gives a single doSearch("abc") 750 ms after the last key.
                    mHandler.removeCallbacks(mFilterTask);
                    mHandler.postDelayed(mFilterTask, 750 /* Delay using milliseconds */);
                }
			}
		};
		
		searchBox.addTextChangedListener(mTextWatcher);

		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				String textServer = searchBox.getText().toString();
				// Only the keyboard's search action is handled; other actions return false so
				// default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchterm = searchBox.getText().toString();
					mSavedSearch = searchterm;
					doSearch(searchterm);
					hideSoftKeyboard(searchBox);
					return true;
				}
				return false;
			}

        });
		
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always hides the keyboard.
				if (!hasFocus) {
					hideSoftKeyboard(searchBox);
				}
				
			}
		});
	}

	protected void hideSoftKeyboard(EditText editTextBox) {
		// A null box is ignored, but the fragment must still be attached because getActivity is
		// used.
		if(editTextBox != null){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextBox.getWindowToken(), 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only hosts implementing OnListEventListener receive onListViewLoaded; otherwise the
		// listener stays null and onViewCreated skips the callback.
		if(activity instanceof OnListEventListener)
			mListEventListener = (OnListEventListener) activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
       
        // TextUtils.isEmpty treats null and "" alike, so refresh runs only for a real term.
        if (!TextUtils.isEmpty(mSavedSearch)) {
        	refresh(mSavedSearch);
        }
        
        // Cleared after the replay so that later edits schedule searches.
        mIsOnCreate = false;
    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	protected abstract void doSearch(String searchterm);

	protected abstract void refresh(String searchTerm);

	private void initGoogleAnalytics() {
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = A2zApplication.getApp().getTracker();
	}

	/**
	 * The referrer lives on the application object and is shared across screens; the mReferrer
	 * field is not used here.
	 */
	public String getReferrer() {
		return A2zApplication.getApp().getReferrer();
	}

	public void setReferrer(String referrer) {
		A2zApplication.getApp().setReferrer(referrer);
	}
	
	// Save most recent search. Used to check if search is repeated
	// before firing off GA event.
	protected void updateSearchValueForAnalytics() {
		mPrevSearch = mSavedSearch;
		// Records the current page as the referrer for the next screen.
		setReferrer(A2zApplication.getApp().getCurrentPage());
	}

	// Checks if the most recently captured search value matches
	// the search value of a previous search. If both matches search
	// should be discarded before GA event is fired off.
	protected boolean isSearchValid() {
		// Examples: saved "shoes" with previous "shoes" gives false, a null or "" term gives
		// false, and saved "shoes" with previous "boots" gives true.
		return mSavedSearch != null && !mSavedSearch.equals("") && !mSavedSearch.equals(mPrevSearch);
	}

}
