/*
 * Shows a swipeable pager of entry detail pages for one list, search or bookmark view. When the
 * view is created, the list state comes from saved state or the activity's intent.
 * onActivityCreated then starts a background task that picks an id query from that state and two
 * preferences. When the task finishes, it hands the ids to the adapter, chooses the starting page,
 * hides the progress bar and attaches the adapter. Page changes go through onPageSelected, which
 * keeps entryId current and calls the position listener; a preference listener rebuilds every page
 * when the font size setting changes.
 */
package com.jallavex.app.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.ui.activities.EntryDetailsActivity;
import com.jallavex.app.viewmodel.EntryViewModel;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class EntryPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;

	private EntryPagerAdapter pagerAdapter;

	/**
	 * feedType is saved and read under the "position" key, and the value 2 selects bookmarks; an
	 * entryId of 0 means no entry was requested, so the first loaded id is taken.
	 */
	private int feedType, entryId;
	private int entryListId;
	/**
	 * Starts as an empty string so the task's TextUtils.isEmpty check treats it as no search.
	 */
	private String searchQuery = "";

	private OnEntryPositionListener pageSelectionListener;
	private EntryViewModel viewModel;

	private String getSearchQuery() {
		return searchQuery;
	}
	
	/**
	 * The adapter's getItemPosition() always returns POSITION_NONE, so this rebuilds every page
	 * rather than reusing them.
	 */
	private void refreshPages() {
		if (viewPager != null && pagerAdapter != null) {
			viewPager.invalidate();
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Looks up the pager through getView rather than the field, and does nothing before the view
	 * exists; when the page changes, the pager calls onPageSelected, which keeps entryId and the
	 * listener in step.
	 */
	private void selectEntry(int entryId) {
		this.entryId = entryId;
		int position = indexOfEntry(entryId);

		if (getView() != null) {
			((ViewPager) getView().findViewById(R.id.view_pager)).setCurrentItem(position);
		}
	}

	/**
	 * Uses the same keys that onCreateView reads back, so a recreated fragment resumes on the same
	 * entry, list and search.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("position", feedType);
		bundle.putInt("entry_id", entryId);
		bundle.putInt("id", entryListId);
		bundle.putString("search_query", searchQuery);
	}

	/**
	 * Scans linearly and returns the first match. Example: with ids {42, 17, 9}, entry 17 gives 1
	 * and entry 99 gives -1.
	 */
	public int indexOfEntry(int entryId) {
		// the entry ids are not known before content is loaded
		if (pagerAdapter == null)
			return -1;

		int[] entryIds = pagerAdapter.getEntryIds();

		if (entryIds == null || entryIds.length <= 0)
			return -1;

		for (int i = 0; i < entryIds.length; i++) {
			if (entryIds[i] == entryId)
				return i;
		}
		return -1;
	}

	/**
	 * True once the entry ids are loaded, so the pager has pages to move between.
	 */
	public boolean isDataLoaded() {
		return pagerAdapter != null && pagerAdapter.getEntryIds() != null && pagerAdapter.getEntryIds().length > 0;
	}

	/**
	 * Moves one page relative to the current entry id; does nothing when that id is not among the
	 * loaded ids, or when there is no page beyond it that way.
	 */
	public void moveToAdjacentEntry(boolean forward) {
		// Example: with ids {42, 17, 9} and entry 9, moving forward gives index 3, which is not
		// below 3, so nothing moves.
		int index = indexOfEntry(entryId);
		if (index != -1) {
			index += forward ? 1 : -1;

			if (pagerAdapter == null)
				return;

			int[] entryIds = pagerAdapter.getEntryIds();

			if (entryIds != null && index >= 0 && index < entryIds.length) {
				selectEntry(entryIds[index]);
			}
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageSelected(int position) {
		if (pagerAdapter == null)
			return;

		int[] entryIds = pagerAdapter.getEntryIds();

		if (entryIds != null && entryIds.length > 0) {
			// position comes from the pager, whose page count equals the ids length, so it indexes
			// within the array.
			entryId = entryIds[position];
			// Called on every selection, so each page the user lands on is marked read and stored
			// as the last read position.
			pageSelectionListener.onPositionSet(position, entryIds.length);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewModel = ViewModelProviders.of(this).get(EntryViewModel.class);
		
		// Builds the task's bundle with the same keys as the saved state.
		Bundle args = new Bundle();
		args.putInt("position", this.feedType);
		args.putInt("id", this.entryListId);
		args.putString("search_query", getSearchQuery());

		new LoadEntryIdsTask(this).execute(args);
	}

	/**
	 * Holds the fragment weakly so a pending query does not keep a destroyed fragment alive; each
	 * callback checks that it is still added.
	 */
	private static class LoadEntryIdsTask extends AsyncTask<Bundle, Void, int[]> {
		private WeakReference<EntryPagerFragment> fragmentRef;

		LoadEntryIdsTask(EntryPagerFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected int[] doInBackground(Bundle... params) {
			int[] entryIds = null;
			try {
				EntryPagerFragment fragment = fragmentRef.get();
				// Checked on the background thread because the fragment may have been detached
				// while the task waited to run.
				if (fragment == null || !fragment.isAdded() || fragment.getActivity() == null)
					return null;
				
				Context context = fragment.getActivity().getApplicationContext();
				ContentRepository repository = ((MyApplication)context).getRepository();
				
				// Missing values default to feed type 1, list id 1 and no search query.
				Bundle argument = params[0];
				int feedType = argument.getInt("position", 1);
				int listId = argument.getInt("id", 1);
				String searchQuery = argument.getString("search_query", "");
				String entryListType = PreferenceUtils.getEntriesMode(context);
				boolean oldestFirst = PreferenceUtils.isOldestFirst(context);
				// A list id of 1 or below means no category filter; for example, list id 5 selects
				// the category queries with 5.
				boolean hasCategory = listId > 1;
				// Feed type 2 selects the bookmark queries, which only apply to searches and the
				// "all_entries" list type.
				boolean bookmarksSelected = 2 == feedType;

				// A non-empty search query wins over the list type, list id and oldest-first
				// preference; only the bookmarks flag still narrows the search.
				if (!TextUtils.isEmpty(searchQuery)) {
					if (bookmarksSelected)
						entryIds = repository.getDatabase().getEntryDao().findBookmarkedIdsByQuery(searchQuery);
					else
						entryIds = repository.getDatabase().getEntryDao().findIdsByQuery(searchQuery);
				} else if ("all_entries".equals(entryListType)) {
					if (oldestFirst) {
						if (bookmarksSelected) {
							entryIds = repository.getDatabase().getEntryDao().findBookmarkedIdsOldestFirst();
						} else if (hasCategory) {
							entryIds = repository.getDatabase().getEntryDao().findAllIdsByCategoryOldestFirst(listId);
						} else {
							entryIds = repository.getDatabase().getEntryDao().findAllIdsOldestFirst();
						}
					} else {
						if (bookmarksSelected) {
							entryIds = repository.getDatabase().getEntryDao().findBookmarkedIdsNewestFirst();
						} else if (hasCategory) {
							entryIds = repository.getDatabase().getEntryDao().findAllIdsByCategoryNewestFirst(listId);
						} else {
							entryIds = repository.getDatabase().getEntryDao().findAllIdsNewestFirst();
						}
					}
				} else {
					if (oldestFirst) {
						if (hasCategory)
							entryIds = repository.getDatabase().getEntryDao().findUnreadIdsByCategoryOldestFirst(listId);
						else
							entryIds = repository.getDatabase().getEntryDao().findUnreadIdsOldestFirst();
					} else {
						if (hasCategory)
							entryIds = repository.getDatabase().getEntryDao().findUnreadIdsByCategoryNewestFirst(listId);
						else
							entryIds = repository.getDatabase().getEntryDao().findUnreadIdsNewestFirst();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return entryIds;
		}

		@Override
		protected void onPostExecute(int[] entryIds) {
			try {
				EntryPagerFragment fragment = fragmentRef.get();
				if (fragment == null || !fragment.isAdded())
					return;

				if (entryIds == null || entryIds.length == 0 || fragment.pagerAdapter == null)					
					return;

				// The ids must be set first because indexOfEntry reads them from the adapter.
				fragment.pagerAdapter.setEntryIds(entryIds);
               
				int position = 0;
				// Example: with ids {42, 17, 9}, entry 17 opens at position 1, while entry 99
				// opens at 0 and entryId stays 99.
				if (fragment.entryId != 0) {
					position = fragment.indexOfEntry(fragment.entryId);
					if (position == -1) {
						position = 0; 
					}
					if (fragment.pageSelectionListener != null) {
						fragment.pageSelectionListener.onPositionSet(position, entryIds.length);
					}
					timber.log.Timber.d("entryId= %s, feedType= %s, entryListId= %s", fragment.entryId, fragment.feedType, fragment.entryListId);
				} else {
					// With no requested entry, the first id is shown and recorded as current.
					fragment.entryId = entryIds[0];
					if (fragment.pageSelectionListener != null) {
						fragment.pageSelectionListener.onPositionSet(0, entryIds.length);
					}
				}

				View fragView = fragment.getView();
				if (fragView != null) {
					ViewPager viewPager = fragView.findViewById(R.id.view_pager);
					ProgressBar progressBar = fragView.findViewById(R.id.progress);

					if (progressBar != null)
						progressBar.setVisibility(View.GONE);

					if (viewPager != null) {
						// The adapter is attached only here, after its ids are set, and the pager
						// then moves to the chosen position.
						viewPager.setAdapter(fragment.pagerAdapter);
						viewPager.setCurrentItem(position);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				EntryPagerFragment fragment = fragmentRef.get();
				if (fragment == null || !fragment.isAdded())
					return;

				View fragView = fragment.getView();
				if (fragView != null) {
					ProgressBar progressBar = fragView.findViewById(R.id.progress);
					if (progressBar != null)
						progressBar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates one EntryDetailFragment per id on demand, passing each the list id given at
	 * construction.
	 */
	private static class EntryPagerAdapter extends FragmentStatePagerAdapter {
		private int entryListId;

		private int[] entryIds;

		private void setEntryIds(int[] ids) {
			entryIds = ids;
		}

		EntryPagerAdapter(FragmentManager fm, int listId) {
			super(fm);
			this.entryListId = listId;
		}

		@Override
		public int getCount() {
			return entryIds == null ? 0 : entryIds.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate its pages on refresh
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			if (entryIds == null || entryIds.length <= 0)
				return null;

			return EntryDetailFragment.newInstance(entryListId, entryIds[position]);
		}

		int[] getEntryIds() {
			return entryIds;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered on attach so that font size changes can rebuild the pages.
		PreferenceUtils.registerPreferenceChangeListener(getActivity(), preferenceListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager, container, false);
		
		viewPager = view.findViewById(R.id.view_pager);

		// Saved state takes precedence over the intent extras; both default to entry 0, feed type 1
		// and list 1.
		if (savedInstanceState != null) {
			entryId = savedInstanceState.getInt("entry_id", 0);
			feedType = savedInstanceState.getInt("position", 1);
			entryListId = savedInstanceState.getInt("id", 1);
			searchQuery = savedInstanceState.getString("search_query", "");
		} else if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			if (intent != null && intent.getExtras() != null) {
				entryId = intent.getIntExtra("entry_id", 0);
				feedType = intent.getIntExtra("position", 1);
				entryListId = intent.getIntExtra("id", 1);
				// The intent extras are put into this variable only so the search query can be
				// read from them.
				savedInstanceState = intent.getExtras();
				searchQuery = savedInstanceState.getString("search_query", "");
			}
		}
		
		// Created before any ids exist, so its count stays 0 until the load task calls
		// setEntryIds.
		pagerAdapter = new EntryPagerAdapter(getChildFragmentManager(), entryListId);

		viewPager.addOnPageChangeListener(this);

		// Shared by onPageSelected and the load task. It casts the host to EntryDetailsActivity to
		// update the indicator, marks the entry at the position read through the view model, and
		// stores the position as the list's last read position.
		pageSelectionListener = (position, count) -> {
			if (getActivity() != null) {
				((EntryDetailsActivity) getActivity()).updatePageIndicator(position, count);
			}
			if (pagerAdapter != null && viewModel != null) {
				// The position indexes the adapter's ids, and both callers invoke this only after
				// the ids are set.
				int entryId = pagerAdapter.getEntryIds()[position];

				viewModel.markEntryRead(entryId);
			}

			PreferenceUtils.setLastReadPosition(getActivity(), entryListId, position);
		};

		return view;
	}
	
	/**
	 * Only the font size key triggers a rebuild, and only while the fragment is added and not
	 * detached or being removed; other keys are ignored.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {

		String[] fontKeys = {
				"entry_detail_font_size"
		};

		if (isAdded() && !isDetached() && !isRemoving() && Arrays.asList(fontKeys).indexOf(key) != -1)
		{
			switch (key) {
				case "entry_detail_font_size":
					refreshPages();
					break;
			}
		}
	};
	
	/**
	 * position is a zero-based page index and entryIdsLength is the total number of loaded ids.
	 */
	private interface OnEntryPositionListener {
		void onPositionSet(int position, int entryIdsLength);
	}
}
