/*
 * Backs a React Native list component. It builds a container holding a pull-to-refresh recycler
 * view, turns JS props into calls on the list's RecyclerViewUpdater, and sends refresh, load-more
 * and row-select events back to JS under the container's id. createViewInstance installs the
 * layout manager and a scroll listener, and stores that listener as a keyed view tag so
 * setRowModule can hand it to the adapter it builds later. Most prop setters do nothing unless
 * getViewUpdater returns an updater for the list. setRowModule attaches the adapter, the refresh
 * arrow and the load-more footer, then re-applies values held by an updater stored as the list's
 * plain tag.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnLoadMoreEvent;
import ctrip.android.reactnative.events.OnSelectEvent;
import ctrip.android.reactnative.events.OnStartRefreshingEvent;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;
import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerViewAdapter;
import ctrip.android.reactnative.views.recyclerview.xrecycler.view.LoadingFooter;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

import org.json.JSONException;

/**
 * Registered under the name from getName; every prop setter reaches the list through the
 * container's getRecyclerView.
 */
public class RecyclerViewManager extends ViewGroupManager<CRNRecyclerViewLayout> {
	@Override
	protected CRNRecyclerViewLayout createViewInstance(
			final ThemedReactContext reactContext) {
		CRNRecyclerViewLayout viewLayout = new CRNRecyclerViewLayout(
				reactContext);
		final LRecyclerView layoutListView = viewLayout.getRecyclerView();
		final CRNRecyclerViewLayout viewContainerLayout = viewLayout;
		// Makes the recycler view fill the container in both directions.
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// If the container has no recycler view, it is returned without listeners, layout manager
		// or stored scroll listener, and setRowModule later finds no tag.
		if (null != layoutListView) {
			layoutListView.setLayoutParams(listViewParams);
			layoutListView.setLScrollListener(new LRecyclerView.LScrollListener() {
				@Override
				public void onScrollUp() {
				}
				@Override
				public void onScrollDown() {
				}
				@Override
				public void onBottom() {
				}
				@Override
				public void onScrolled(int i, int i1) {
				}
				@Override
				public void onRefresh() {
					// The event carries the container's id, not the recycler view's, because JS
					// registered the container; the event dispatcher is looked up on each pull
					// rather than cached.
					EventDispatcher eventDispatcher =
							((ThemedReactContext) layoutListView.getContext()).getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher();
					eventDispatcher.dispatchEvent(
							new OnStartRefreshingEvent(viewContainerLayout.getId()));
				}
			});
			// Default LinearLayoutManager, so rows are laid out in one vertical column.
			layoutListView.setLayoutManager(new LinearLayoutManager(reactContext));


			OnCRNScrollListener oscl = new OnCRNScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int
						newState) {
					((CRNRecyclerAdapter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getInnerAdapter()).setScrollState(newState);
				}
			};
			layoutListView.setOnScrollListener(oscl);
			// Kept under the rn_frame_file key so it does not clash with the plain tag that
			// setRowModule reads as a RecyclerViewUpdater.
			layoutListView.setTag(R.id.rn_frame_file, oscl);
		}
		return viewLayout;
	}

	@ReactProp(name = "rowHeight")
	public void setItemHeight(CRNRecyclerViewLayout viewContainerLayout,
			float height) {
		LRecyclerView relativeLayout = viewContainerLayout.getRecyclerView();

		// Without an updater the height is dropped, not stored.
		if (null != RecyclerViewUpdater.getViewUpdater(relativeLayout)) {
			RecyclerViewUpdater.getViewUpdater(relativeLayout).setItemHeight(
					relativeLayout, height);
		}
	}

	@ReactProp(name = "rowHeights")
	public void setItemHeights(CRNRecyclerViewLayout viewContainerLayout,
			ReadableMap data) {
		LRecyclerView relativeLayout = viewContainerLayout.getRecyclerView();
		if (null != RecyclerViewUpdater
				.getViewUpdater(relativeLayout)) {
			// The whole map is forwarded unchanged; reading it is left to the updater.
			RecyclerViewUpdater.getViewUpdater(relativeLayout).setItemHeights(
					viewContainerLayout.getRecyclerView(), data);
		}

	}

	@ReactProp(name = "sectionHeaderHeights")
	public void setSectionHeaders(CRNRecyclerViewLayout viewContainerLayout,
			ReadableMap data) {
		LRecyclerView relativeLayout = viewContainerLayout.getRecyclerView();
		if (null != RecyclerViewUpdater
				.getViewUpdater(relativeLayout)) {
			RecyclerViewUpdater.getViewUpdater(relativeLayout)
					.setSectionHeights(viewContainerLayout.getRecyclerView(),
							data);
		}

	}

	@ReactProp(name = "reactModuleForSectionHeader")
	public void setSectionHeader(CRNRecyclerViewLayout viewContainerLayout,
			ReadableMap readableMap) {
		if (!readableMap.hasKey("sectionHeaderModuleName")) {
			return;
		}
		String sectionHeaderModuleName = readableMap
				.getString("sectionHeaderModuleName");
		// Stays -1 when sectionHeaderHeight is absent, so the updater receives -1 rather than a
		// measured height.
		float height = -1;
		if (readableMap.hasKey("sectionHeaderHeight")) {
			height = (float) readableMap.getDouble("sectionHeaderHeight");
		}
		LRecyclerView relativeLayout = viewContainerLayout.getRecyclerView();
		if (null != RecyclerViewUpdater
				.getViewUpdater(relativeLayout)) {
			RecyclerViewUpdater.getViewUpdater(relativeLayout)
					.setSectionHeight(relativeLayout, sectionHeaderModuleName,
							height);
		}
	}

	/**
	 * React children are not attached as ordinary subviews; each one is passed to the updater's
	 * setHeaderView, and is ignored when there is no updater.
	 */
	@Override
	public void addView(CRNRecyclerViewLayout container, View child, int index) {
		LRecyclerView relativeLayout = container.getRecyclerView();
		if (null != RecyclerViewUpdater
				.getViewUpdater(relativeLayout)) {
			RecyclerViewUpdater.getViewUpdater(relativeLayout).setHeaderView(
					relativeLayout, child);
		}
	}

	@ReactProp(name = "reactModuleForCell")
	public void setRowModule(final CRNRecyclerViewLayout viewLayout,
			final String rowModuleName) {
		// With no module name no adapter is built, so the list stays empty and completeRefresh
		// keeps skipping its work.
		if (StringUtil.isEmpty(rowModuleName)) {
			return;
		}

		final LRecyclerView listView = viewLayout.getRecyclerView();
		ReactInstanceManager reactInstanceManager = null;

		ThemedReactContext themedReactContext = (ThemedReactContext) listView
				.getContext();
		if (null != themedReactContext) {
			Activity curActivity = themedReactContext.getCurrentActivity();
			// Falls back to the globally configured current activity when the themed context has
			// none.
			if (curActivity == null) {
				curActivity = CRNConfig.getContextConfig().getCurrentActivity();
			}
			if (curActivity instanceof CRNBaseActivity) {
				reactInstanceManager = ((CRNBaseActivity) curActivity)
						.getReactInstanceManager();
			}
		}
		// Only a CRNBaseActivity supplies a ReactInstanceManager; any other activity leaves the
		// list without an adapter.
		if (null == reactInstanceManager) {
			return;
		}
		CRNRecyclerAdapter adapter = new CRNRecyclerAdapter(
				reactInstanceManager, rowModuleName);

		LRecyclerViewAdapter viewAdapter =
				new LRecyclerViewAdapter(themedReactContext.getBaseContext(), adapter);
		listView.setAdapter(viewAdapter);
		adapter.setViewLayout(viewLayout);
		// A tap on a row sends only the container id, so JS does not learn which row was tapped
		// from this event.
		adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventDispatcher eventDispatcher = ((ThemedReactContext) listView
						.getContext()).getCatalystInstance().getNativeModule(
						UIManagerModule.class).getEventDispatcher();
				eventDispatcher.dispatchEvent(new OnSelectEvent(viewLayout
						.getId()));
			}
		});

		OnCRNScrollListener oscl =
				(OnCRNScrollListener) listView.getTag(R.id.rn_frame_file);
		// Receives the listener stored in createViewInstance; it is null if that setup was
		// skipped.
		adapter.setOnCRNScrollListener(oscl);

		listView.setRefreshProgressStyle(22);
		listView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
		// Pull-to-refresh starts on here; the replay below can switch it back using the updater's
		// stored enablePullToRefresh.
		listView.setPullRefreshEnabled(true);

		final LoadingFooter footerView = new LoadingFooter(listView.getContext());
		// The footer starts in Normal, the only state from which a tap asks for more rows.
		footerView.setState(LoadingFooter.State.Normal);
		//add a footerView
		((LRecyclerViewAdapter) listView.getAdapter()).addFooterView(footerView);

		// footer click to loadMore
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingFooter.State state = footerView.getState();
				// While Loading, further taps send no event, so one OnLoadMoreEvent goes out until
				// JS sets loadMoreState to normal or done through completeLoadMore.
				if (state == LoadingFooter.State.Loading) {
					return;
				}
				footerView.setState(LoadingFooter.State.Loading);
				EventDispatcher eventDispatcher = ((ThemedReactContext) listView
						.getContext()).getCatalystInstance().getNativeModule(
						UIManagerModule.class).getEventDispatcher();
				eventDispatcher.dispatchEvent(new OnLoadMoreEvent(viewLayout
						.getId()));
			}
		});
		// The updater keeps the footer so completeLoadMore can change its state later.
		if (null != RecyclerViewUpdater.getViewUpdater(listView)) {
			RecyclerViewUpdater.getViewUpdater(listView).setFooterView(
					footerView);
		}

		// Values the updater already holds (data source, heights, section header, flags, header
		// view) are pushed onto the new adapter and list, then one notifyDataSetChanged rebinds
		// all rows.
		if (listView.getTag() != null
				&& listView.getTag() instanceof RecyclerViewUpdater) {
			RecyclerViewUpdater ru = (RecyclerViewUpdater) listView.getTag();
			adapter.setDataSource(ru.dataSource);
			adapter.setItemHeight(ru.itemHeight);
			ru.setEnableLoadMore(listView, ru.enableLoadMore);
			ru.setEnablePullToRefresh(listView, ru.enablePullToRefresh);
			ru.setSectionHeight(listView, ru.sectionHeaderModuleName,
					ru.sectionHeight);
			ru.setSectionHeights(viewLayout.getRecyclerView(),
					ru.sectionHeights);
			ru.setItemHeights(viewLayout.getRecyclerView(), ru.itemHeights);
			RecyclerViewUpdater.getViewUpdater(listView).setHeaderView(
					listView, ru.headerView);
			viewAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The prop is a map whose dataSource entry is parsed first; an exception from DataSource.parse
	 * stops the method before any height is applied.
	 */
	@ReactProp(name = "dataSource")
	public void setDataSource(CRNRecyclerViewLayout viewLayout,
			ReadableMap readableMap) throws JSONException {
		LRecyclerView listView = viewLayout.getRecyclerView();
		ReadableMap dataSourceReadableMap = readableMap.getMap("dataSource");
		DataSource ds = DataSource.parse(dataSourceReadableMap);
		if (null != RecyclerViewUpdater.getViewUpdater(listView)) {
			RecyclerViewUpdater.getViewUpdater(listView).setDataSource(
					listView, ds);
		}

		// Each optional height goes through the same setter as its standalone prop; keys that are
		// missing or null are skipped.
		if (readableMap.hasKey("rowHeight")
				&& !readableMap.isNull("rowHeight")) {
			float itemHeight = (float) readableMap.getDouble("rowHeight");
			setItemHeight(viewLayout, itemHeight);
		}
		if (readableMap.hasKey("rowHeights")
				&& !readableMap.isNull("rowHeights")) {
			ReadableMap hs = readableMap.getMap("rowHeights");
			setItemHeights(viewLayout, hs);
		}
		if (readableMap.hasKey("sectionHeaderHeight")
				&& !readableMap.isNull("sectionHeaderHeight")) {
			float sectionHeight = (float) readableMap
					.getDouble("sectionHeaderHeight");
			if (null != RecyclerViewUpdater.getViewUpdater(listView)) {
				// Uses the two-argument overload, which takes no section header module name.
				RecyclerViewUpdater.getViewUpdater(listView).setSectionHeight(
						listView, sectionHeight);
			}
		}
		if (readableMap.hasKey("sectionHeaderHeights")
				&& !readableMap.isNull("sectionHeaderHeights")) {
			ReadableMap hs = readableMap.getMap("sectionHeaderHeights");
			setSectionHeaders(viewLayout, hs);
		}
	}

	@ReactProp(name = "enableLoadMore")
	public void enableLoadMore(CRNRecyclerViewLayout viewLayout,
			boolean enable) {
		LRecyclerView listView = viewLayout.getRecyclerView();
		if (null != RecyclerViewUpdater.getViewUpdater(listView)) {
			// Nothing is recorded when no updater exists.
			RecyclerViewUpdater.getViewUpdater(listView).setEnableLoadMore(listView, enable);
		}
	}

	@ReactProp(name = "enablePullDownToRefresh")
	public void enablePullToRefresh(CRNRecyclerViewLayout viewLayout,
			boolean enable) {
		LRecyclerView listView = viewLayout.getRecyclerView();
		if (null != RecyclerViewUpdater.getViewUpdater(listView)) {
			RecyclerViewUpdater.getViewUpdater(listView)
					.setEnablePullToRefresh(listView, enable);
		}
	}

	/**
	 * Only acts once setRowModule has attached an adapter; before that the refresh indicator is
	 * left as it is.
	 */
	@ReactProp(name = "finishRefresh")
	public void completeRefresh(CRNRecyclerViewLayout viewLayout, boolean finishRefresh) {
		LRecyclerView listView = viewLayout.getRecyclerView();
		if (null != listView.getAdapter()) {
			listView.refreshComplete();
		}
	}

	@ReactProp(name = "loadMoreState")
	public void completeLoadMore(CRNRecyclerViewLayout viewLayout, String loadMoreState) {
		LRecyclerView listView = viewLayout.getRecyclerView();
		if (RecyclerViewUpdater.getViewUpdater(listView) != null && RecyclerViewUpdater.getViewUpdater(listView).footerView != null) {
			// Matching ignores case, so "DONE" sets TheEnd; any other string leaves the footer
			// state unchanged.
			if (StringUtil.equalsIgnoreCase("normal", loadMoreState)) {
				RecyclerViewUpdater.getViewUpdater(listView).footerView.setState(LoadingFooter.State.Normal);

			} else if(StringUtil.equalsIgnoreCase("loading", loadMoreState)) {
				RecyclerViewUpdater.getViewUpdater(listView).footerView.setState(LoadingFooter.State.Loading);

			} else if(StringUtil.equalsIgnoreCase("done", loadMoreState)) {
				RecyclerViewUpdater.getViewUpdater(listView).footerView.setState(LoadingFooter.State.TheEnd);

			}

		}
	}

	@ReactProp(name = "sectionTitles")
	public void setAlphabetButton(CRNRecyclerViewLayout viewLayout, ReadableMap readableMap) {
		// Any failure here, including a missing indexTitles or mapForSectionIndexTitles key, is
		// logged rather than rethrown, so a bad prop cannot crash the update.
		try {
			ReadableArray sectionTitleList = readableMap.getArray("indexTitles");
			ReadableMap mapForSectionIndex = readableMap.getMap("mapForSectionIndexTitles");
			RecyclerViewUpdater viewUpdater = RecyclerViewUpdater.getViewUpdater(viewLayout.getRecyclerView());
			viewLayout.setAlphabetList(viewUpdater, sectionTitleList, mapForSectionIndex);

		} catch (Exception e) {
			LogUtil.e("error when setAlphabetButton", e);
		}
	}

	@ReactProp(name = "scrollTo")
	public void scrollTo(CRNRecyclerViewLayout viewLayout, ReadableMap readableMap) {
		// x is used as a row index, not a pixel offset: x = 5.0 scrolls to adapter position 7.
		double offsetX = readableMap.getDouble("x");
		readableMap.getDouble("y");
		LRecyclerView listView = viewLayout.getRecyclerView();
		if (listView.getLayoutManager() != null && listView.getAdapter() != null) {
			listView.getLayoutManager().scrollToPosition((int) (offsetX + 2)); // shift past the two leading positions before the rows
			listView.getAdapter().notifyDataSetChanged();
			if (null != listView) {
				listView.fakeLayout();
			}
		}
	}

	@Override
	public String getName() {
		// JS looks up this native view under this name.
		return "CRNListView";
	}

	@Override
	public Map getExportedCustomDirectEventTypeConstants() {
		// Maps each direct event name to the JS prop of the same name that receives it.
		return MapBuilder.of(
				"onPullDownToRefresh",
				MapBuilder.of("registrationName", "onPullDownToRefresh"),
				"onLoadMore",
				MapBuilder.of("registrationName", "onLoadMore")
		);
	}
}
