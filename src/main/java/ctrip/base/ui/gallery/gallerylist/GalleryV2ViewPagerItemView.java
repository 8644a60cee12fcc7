/*
 * Lays out image sections as a two-column grid of cells: an optional header, a title per section,
 * each section's images up to a per-section cap, a "more" cell for the rest, and a closing tips
 * cell. setData stores the sections and builds the tag labels, then defers rebuildCells until the
 * tag bar's height can be read. rebuildCells refills cellItems and records where each section
 * starts, and setupAdapter hands the cells to the grid adapter. Clicking "more" raises that
 * section's cap and rebuilds, clicking a tag scrolls to the section (finished by
 * RecyclerViewListener), and clicking an image goes to the callback or opens a preview.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageItemClickCallBackModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageSecondTagModel;
import ctrip.base.ui.gallery.gallerylist.view.flow.FlowLayout;
import ctrip.base.ui.gallery.gallerylist.view.flow.TagAdapter;
import ctrip.base.ui.gallery.gallerylist.view.flow.TagFlowLayout;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GalleryV2ViewPagerItemView extends LinearLayout implements GalleryV2ItemListAdapter.ImageItemClickListener {
    /**
     * Grid column count; cells the adapter reports as one-span take both columns through the span
     * lookup in setupAdapter.
     */
    private static final int spanCount = 2;
    /**
     * Number of extra images each "more" click adds to a section's cap.
     */
    private static final int cellsPerMore = 6;
    private TagFlowLayout tagLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private GalleryV2ItemListAdapter itemAdapter;
    private List<GalleryV2ImageItem> cellItems = new ArrayList<>();
    /**
     * Per-section image cap keyed by section key; a missing entry means rebuildCells uses
     * setInfo.getCellsOfSection().
     */
    private Map<String, Integer> cellsPerSection = new HashMap<>();
    /**
     * Cell index recorded just before a section's images, which is its title cell when titles are
     * shown; used by onTagSelected to jump to the section.
     */
    private Map<String, Integer> sectionPositions = new HashMap<>();
    private Map<String, ImageSecondTagModel> sectionModels;
    /**
     * Section key to image list, in sectionModels' iteration order; used for the preview's
     * flattened list and passed whole to the click callback.
     */
    private Map<String, List<GalleryV2ImageItem>> sectionItems;
    private List<String> sectionKeys = new ArrayList<>();
    /**
     * Tag bar height, read after layout and given to the adapter.
     */
    private int headerHeight;
    private GalleryV2SetInfo setInfo;
    private Boolean showSecondNum;
    private Boolean isAllList;
    private GalleryV2Activity.ImageItemCallBack itemCallBack;
    private ImageView toTopView;

    public GalleryV2ViewPagerItemView(Context context, GalleryV2SetInfo setInfo, Boolean isAllList,
                                      GalleryV2Activity.ImageItemCallBack itemCallBack) {
        super(context);
        this.setInfo = setInfo;
        this.isAllList = isAllList;
        this.itemCallBack = itemCallBack;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches the inflated layout to this view, so the lookups below search this view's
        // children.
        View view = inflater.inflate(R.layout.common_view_galleryv2_viewpager_item, this, true);
        tagLayout = (TagFlowLayout) view.findViewById(R.id.gallery_item_flow_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.gallery_item_rv);
        toTopView = (ImageView)view.findViewById(R.id.gallery_item_to_top);
        // The tag bar is hidden for the all-list page or when second-level tags are off; only when
        // it is shown does the hide/show and jump-correction listener get installed. That listener
        // is set through setOnScrollListener and the back-to-top one through addOnScrollListener,
        // so both receive scroll events.
        if(isAllList){
            tagLayout.setVisibility(View.GONE);
        }else if(setInfo!=null && !setInfo.isShowSecondTag()){
            // 未开启二级标签时隐藏标签栏
            tagLayout.setVisibility(View.GONE);
        }else{
            RecyclerViewListener listener = new RecyclerViewListener();
            recyclerView.setOnScrollListener(listener);
        }
        // Falls back to not showing counts when there is no setInfo.
        showSecondNum = setInfo!=null?setInfo.isShowSecondNum():false;
        recyclerView.addOnScrollListener(onScrollListener);
        toTopView.setOnClickListener(toTopListener);
    }

    private View.OnClickListener toTopListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Jumps without animation and hides the button at once rather than waiting for the
            // next scroll callback.
            recyclerView.scrollToPosition(0);
            toTopView.setVisibility(View.GONE);
        }
    };

    // 列表滚过一屏后显示回到顶部按钮
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // The show and hide thresholds differ by one. For example, with 8 children attached
            // the button appears once the first visible position passes 8 and hides at 7 or below,
            // so at exactly 8 it keeps its state.
            if (firstVisibleItemPosition > visibleItemCount) {
                if(toTopView!=null && toTopView.getVisibility()==GONE){
                    toTopView.setVisibility(VISIBLE);
                }
            } else {
                if(toTopView!=null && firstVisibleItemPosition <= (visibleItemCount - 1) && toTopView.getVisibility()==VISIBLE){
                    toTopView.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * A null model leaves the view unchanged. Otherwise the sections are stored, the tag labels
     * built and, in tag mode, the tag adapter set; the cells are built later, once the tag bar's
     * height is known.
     */
    public void setData(ImageFirstTagModel model) {
        if(model == null) return;
        sectionModels = model.getAllData();
        buildSectionItems();

        Set<String> setKey = sectionModels.keySet();
        List<String> secondTag = new ArrayList<>();
        sectionKeys.clear();
        for(String key: setKey){
            // Each label is the key, followed by the section count between the two escaped bracket
            // characters when counts are on.
            secondTag.add(key+ (showSecondNum?"\uff08"+ sectionModels.get(key).getCount()+"\uff09":""));
            // sectionKeys is filled in the same order as the labels, so tag position i maps to
            // sectionKeys.get(i).
            sectionKeys.add(key);
        }
        // The first tag starts selected.
        Set<Integer> defaultselect = new HashSet<>();
        defaultselect.add(0);
        if(!isAllList) {
            // Only one tag can be selected at a time.
            tagLayout.setMaxSelectCount(1);
            TagAdapter<String> mTvTagAdapter = new TagAdapter<String>(secondTag, defaultselect) {
                @Override
                public View getView(FlowLayout parent, int position, String o) {
                    return createView(parent, position, o);
                }

                public View createView(FlowLayout parent, int position, String o) {
                    final TextView tv = (TextView) LayoutInflater.from(GalleryV2ViewPagerItemView.this.getContext()).inflate(R.layout.common_view_galleryv2_flow_tab_item, tagLayout,
                            false);
                    tv.setText(o);
                    return tv;
                }
            };

            tagLayout.setAdapter(mTvTagAdapter);
            tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener(){

                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    onTagSelected(position);
                    // Returning true reports the click as handled.
                    return true;
                }
            });
        }
        // rebuildCells needs headerHeight, so it runs only after the bar has a height. A posted
        // runnable is used when the bar is hidden, and a self-removing layout listener is used
        // when it is shown, so the build runs once, on the first layout.
        if(isAllList) {
            tagLayout.post(new Runnable(){

                @Override
                public void run() {
                    headerHeight = tagLayout.getHeight();
                    rebuildCells();
                }
            });
        }else if(setInfo!=null && !setInfo.isShowSecondTag()) {
            tagLayout.post(new Runnable() {
                @Override
                public void run() {
                    headerHeight = tagLayout.getHeight();
                    rebuildCells();
                }
            });
        } else{
            tagLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so later layout passes don't rebuild again.
                    tagLayout.removeOnLayoutChangeListener(this);
                    headerHeight = tagLayout.getHeight();
                    rebuildCells();
                }
            });
        }
    }

    private void buildSectionItems(){
        // Without sections sectionItems stays as it was.
        if(sectionModels==null) return;
        sectionItems = new LinkedHashMap<>();
        for(String key: sectionModels.keySet()){
            List<GalleryV2ImageItem> items = sectionModels.get(key).getImageItemList();
            sectionItems.put(key, items);
        }
    }

    private void onTagSelected(int position) {
        // position must be a valid index into sectionKeys; nothing happens if the section has no
        // recorded position.
        if(sectionPositions.containsKey(sectionKeys.get(position))){
            scrollToSection(sectionPositions.get(sectionKeys.get(position)));
        }
    }

    /**
     * Example for one section with count 10 and cap 6: images 0 to 5 are added, then at i = 6 a
     * "more" cell with leftCount 4 is added and the loop stops. With count 4 and cap 6 all four
     * images are added and there is no "more" cell.
     */
    private void rebuildCells() {
        cellItems.clear();
        // The header cell goes first, only in tag mode, so section positions in tag mode count it.
        if(!isAllList && setInfo!=null && setInfo.isShowSecondTag()) {
            GalleryV2ImageItem headerCell = new GalleryV2ImageItem();
            headerCell.setCellStyleType("image_header");
            cellItems.add(headerCell);
        }

        // This return leaves any header cell in cellItems and skips setupAdapter, so the adapter
        // keeps its previous data.
        if (sectionModels == null || sectionModels.keySet() == null){
            return;
        }
        for (String key: sectionModels.keySet()) {
            ImageSecondTagModel section = sectionModels.get(key);
            GalleryV2ImageItem subTitleCell = new GalleryV2ImageItem();
            subTitleCell.setCellStyleType("title_cell");
            // Only the all-list page with showFirstTitle puts the first title on its own line
            // above the second title.
            if(section.isShowFirstTitle() && isAllList) {
                subTitleCell.setClassB(section.getFirstTitle() + "\n" + section.getSecondTitle());
            } else{
                subTitleCell.setClassB(section.getSecondTitle());
            }
            subTitleCell.setClassA(section.getFirstTitle());
            subTitleCell.setAllCount(section.getCount());
            // The title cell is added only when there is more than one section, but the position
            // is recorded either way, so with a single section it points at the cell before the
            // images.
            if (sectionModels.size() > 1) cellItems.add(subTitleCell);
            sectionPositions.put(key, cellItems.size() - 1);


            int itemCount;
            if(cellsPerSection.get(key)==null){
                // Uses setInfo's cap here, so setInfo must be non-null for this default.
                itemCount = setInfo.getCellsOfSection();
            }else{
                itemCount = cellsPerSection.get(key).intValue();
            }

            for (int i = 0; i < section.getCount(); i++) {
                if (i < itemCount) {
                    cellItems.add(section.getImageItem(i));
                } else {
                    GalleryV2ImageItem moreItem = new GalleryV2ImageItem();
                    moreItem.setCellStyleType("more_cell");
                    // The "more" cell shows how many images are left hidden.
                    moreItem.setLeftCount(section.getCount() - itemCount);
                    if(isAllList) {
                        // On the all-list page both titles are joined with no separator.
                        moreItem.setClassB(section.getFirstTitle() + section.getSecondTitle());
                    }else{
                        moreItem.setClassB(section.getSecondTitle());
                    }
                    moreItem.setClassA(section.getFirstTitle());
                    cellItems.add(moreItem);
                    break;
                }
            }
        }
        // A tips cell always ends the list, which updateThumbPositions relies on when it skips the
        // last index.
        GalleryV2ImageItem tipsItem = new GalleryV2ImageItem();
        tipsItem.setCellStyleType("tips_cell");
        cellItems.add(tipsItem);
        setupAdapter();
    }

    @Override
    public void onClickTitle(int position) {
    }

    @Override
    public void onClickMore(String key, int position) {
        // With no stored entry the base is cellsPerMore, not setInfo's cap. So the first click on
        // a section stores 6 + 6 = 12 and the next stores 18.
        int currentCount = cellsPerSection.get(key)==null?cellsPerMore:cellsPerSection.get(key).intValue();
        cellsPerSection.put(key, currentCount+cellsPerMore);
        rebuildCells();
    }

    @Override
    public void onClickTips(int position) {
    }

    @Override
    public void onClickImage(String key, int position, GalleryV2ImageItem imageItem) {
        if(itemCallBack!=null){
            ImageItemClickCallBackModel callBackModel = new ImageItemClickCallBackModel();
            callBackModel.isAllList = isAllList;
            callBackModel.imageItem = imageItem;
            // The callback gets the clicked section's list as the browse list plus every section's
            // list.
            callBackModel.listImageItems = sectionModels.get(key).getImageItemList();
            callBackModel.secondDatas = sectionItems;
            itemCallBack.onImageItemClick(callBackModel);
        }else{
            openImagePreview(imageItem);
        }
    }

    private void openImagePreview(GalleryV2ImageItem imageItem){
        // Stops the fling, then posts the preview to the view's message queue instead of opening
        // it inside the click dispatch.
        recyclerView.stopScroll();
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Flattens the images of every section in section order, leaving out the header,
                // title, "more" and tips cells.
                List<GalleryV2ImageItem> allItems = new ArrayList<>();
                for(String key: sectionItems.keySet()){
                    allItems.addAll(sectionItems.get(key));
                }
                GalleryV2Util.showGalleryPreview(getContext(), imageItem, allItems, setInfo.getBuChanel());
            }
        }, 0L);
    }

    // 记录可见图片缩略图在屏幕上的位置
    private void updateThumbPositions() {
        // Walks the visible adapter positions and, for each image holder, stores where its
        // thumbnail sits on screen on the matching data item.
        List<GalleryV2ImageItem> datas = itemAdapter.getData();
        if(datas==null) return;
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int last = gridLayoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder instanceof GalleryV2ItemListAdapter.ImageViewHolder) {
                // Excludes the final index, which is the tips cell.
                if((i) < datas.size() - 1) {
                    ImageItem imageItem = datas.get(i);
                    int[] position = GalleryV2Util.getThumbImgPosition(((GalleryV2ItemListAdapter.ImageViewHolder) holder).itemView, imageItem);
                    datas.get(i).setThumbImgPosition(position);
                }
            }
        }
    }

    /**
     * The first call creates the adapter, grid manager, 10dp spacing decoration and span lookup,
     * and starts the list at the top. Later calls only pass the new header height and cells and
     * refresh the whole list.
     */
    private void setupAdapter() {
        if (null == itemAdapter) {
            itemAdapter = new GalleryV2ItemListAdapter(this, this,
                    setInfo, isAllList, headerHeight);
            itemAdapter.setData(cellItems);
            gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            GalleryV2ItemListDecoration decoration = new GalleryV2ItemListDecoration(DeviceUtil.getPixelFromDip(10.0F));
            recyclerView.addItemDecoration(decoration);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Cells the adapter marks as one-span fill both columns; image cells take one.
                    return itemAdapter.isOneSpan(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });

            recyclerView.setAdapter(itemAdapter);
            recyclerView.scrollToPosition(0);
        } else {
            // The height is passed again because rebuildCells may have read a new tag bar height.
            itemAdapter.setHeaderHeght(headerHeight);
            itemAdapter.setData(cellItems);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared with RecyclerViewListener: scrollToSection sets them and the next onScrolled uses
     * them to finish the jump.
     */
    private int targetPosition = 0;
    private boolean pendingScroll = false;
    /**
     * Puts the target cell's top just below the tag bar. If the target is already laid out, it
     * scrolls by the difference at once. For example, with first visible 4, target 7 at child
     * index 3, a top of 500 and a bar of 120, it scrolls by 380. Otherwise scrollToPosition brings
     * the target into view and pendingScroll makes the next onScrolled apply the same offset.
     */
    private void scrollToSection(int position) {
        targetPosition = position;
        recyclerView.stopScroll();
        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

        if (position <= firstVisibleItem) {
            recyclerView.scrollToPosition(position);
            pendingScroll = true;
        } else if (position <= lastVisibleItem) {
            int top = recyclerView.getChildAt(position - firstVisibleItem).getTop();
            recyclerView.scrollBy(0, top - tagLayout.getHeight());
        } else {
            recyclerView.scrollToPosition(position);
            pendingScroll = true;
        }
    }

    // 滚动时收起或展开标签栏，并完成跳转到分组后的位置校正
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        /**
         * Distance scrolled toward the opposite state (down while tags show, up while hidden),
         * compared against the bar height.
         */
        private int scrolledDistance = 0;
        private boolean tagsVisible = true;
        private static final int scrollThreshold = 20;


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Runs once after a scrollToPosition jump. The target is now attached, so its child
            // index is its position minus the first visible position.
            if (pendingScroll) {
                pendingScroll = false;
                int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();

                int relativePos = targetPosition - firstVisible;
                // Skips the correction if the target is not among the attached children.
                if (relativePos >= 0 && relativePos < recyclerView.getChildCount()) {
                    View targetView = recyclerView.getChildAt(relativePos);
                    int top = targetView.getTop();
                    recyclerView.scrollBy(0, top - tagLayout.getHeight());
                }
            }

            // The check uses the distance built up by earlier calls. With a 120px bar and three
            // downward scrolls of 50, the total reaches 150 and the bar slides up by its own
            // height on the next callback. The counter then resets for the reverse direction.
            if (scrolledDistance > tagLayout.getHeight() && tagsVisible) {
                tagLayout.animate()
                        .translationY(-tagLayout.getHeight())
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .start();
                tagsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -tagLayout.getHeight() && !tagsVisible) {
                tagLayout.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2))
                        .setDuration(300)
                        .start();
                tagsVisible = true;
                scrolledDistance = 0;
            }

            // Only movement toward the other state is added; movement the other way leaves the
            // total unchanged rather than resetting it.
            if ((tagsVisible && dy > 0) || (!tagsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        }
    }


}
