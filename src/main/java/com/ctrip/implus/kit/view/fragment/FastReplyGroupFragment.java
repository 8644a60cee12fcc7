/*
 * Lists the agent's quick reply groups and opens a FastReplyFragment for whichever group is
 * tapped. onActivityCreated sets up the list, its drag helper and the add button, and then
 * requestFastReplyGroup fetches, sorts and shows the groups. A drag ends in updateSort, which
 * saves the new order and refetches. Any NickNameChangeEvent of type fast_reply_group, such as
 * those FastReplyFragment posts after deleting a group or moving an item, also causes a refetch.
 * The add button is locked when tapped and unlocked when the fragment is shown again.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ReplyGroupAdapter;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.ItemTouchHelperCallback;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FastReplyGroupFragment extends BaseFragment implements OnRecyclerViewItemClickListener<FastReplyGroup>, View.OnClickListener, ItemTouchHelperCallback.UpdateSortListener<FastReplyGroup> {

  private ReplyGroupAdapter replyGroupAdapter;
  /**
   * Holds the last successful fetch in sorted order; updateSort takes the sortNo values from it by
   * position.
   */
  private List<FastReplyGroup> replyGroupList;
  private ImageView ivAddGroup;

  public static FastReplyGroupFragment newInstance() {
    return new FastReplyGroupFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.implus_fragment_fast_reply_group, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The subscription lasts until onDestroyView unregisters it.
    EventBusManager.registerSubscriber(this);
    replyGroupList = new ArrayList<>();
    initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_quick_reply), true);
    initLoadingLayout(R.id.ll_fast_reply_group_loading);
    //设置页面右边            图标
    LinearLayout menuNameLayout = (LinearLayout) $(getView(), R.id.ll_menu_content);
    // This page hides the toolbar menu area that FastReplyFragment fills with its own icons.
    menuNameLayout.setVisibility(View.GONE);

    ivAddGroup = (ImageView) $(getView(), R.id.btn_add_group);
    ivAddGroup.setOnClickListener(this);

    RecyclerView rvReplyGroup = (RecyclerView) $(getView(), R.id.rv_reply_group_list);

    rvReplyGroup.setLayoutManager(new LinearLayoutManager(getContext()));
    replyGroupAdapter = new ReplyGroupAdapter(R.layout.implus_recycle_item_fast_reply_group, getContext());
    replyGroupAdapter.setOnRecyclerViewItemClickListener(this);
    replyGroupAdapter.setPullLoadMoreEnable(true);
    rvReplyGroup.setAdapter(replyGroupAdapter);

    ItemTouchHelperCallback itemTouchHelperCallback = new ItemTouchHelperCallback();
    itemTouchHelperCallback.setRecyclerAdapter(replyGroupAdapter);
    itemTouchHelperCallback.setUpdateSortListener(this);
    ItemTouchHelper mitemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
    // 将侧滑删除和拖动排序与RecyclerView进行绑定
    mitemTouchHelper.attachToRecyclerView(rvReplyGroup);
    // The spinner shows and the add button stays hidden until requestFastReplyGroup gets any
    // response.
    showLoadingLayoutLoading();
    ivAddGroup.setVisibility(View.GONE);
    ivAddGroup.setClickable(true);
    requestFastReplyGroup();

  }

  /**
   * On success with at least one group, the list is replaced in place, sorted by the model's
   * natural ordering and given to the adapter; a failure or an empty result shows the no-data view
   * instead.
   */
  private void requestFastReplyGroup() {
    IMPlusClient.getService(IMPlusAgentService.class)
        .getFastReplyGroups(new ResultCallBack<List<FastReplyGroup>>() {
          @Override
          public void onResult(StatusCode code, List<FastReplyGroup> data, String msg) {
            hideLoadingLayout();
            ivAddGroup.setVisibility(View.VISIBLE);
            if (code == StatusCode.SUCCESS && null != data && data.size() > 0) {
              replyGroupList.clear();
              replyGroupList.addAll(data);
              Collections.sort(replyGroupList);
              replyGroupAdapter.setDataList(replyGroupList);
            } else {
              showLoadingLayoutNoData();
            }
          }
        });
  }

  @Override
  public void onItemClick(View itemView, int position, FastReplyGroup fastReplyGroup) {
    if (null == fastReplyGroup) return;
    // Opens the group's content page with a plain add, not the bottom-in animation used for the
    // editor.
    addFragment(FastReplyFragment.newInstance(fastReplyGroup), FastReplyGroupFragment.this);
  }

  @Override
  public void onItemLongClick(View itemView, int position, FastReplyGroup fastReplyGroup) {

  }

  @Override
  public void onClick(View v) {
      int viewId = v.getId();
    if (viewId == R.id.btn_add_group) {
      // Locks the button so repeated taps cannot stack editors, then opens the editor in group
      // mode with no group, no content and empty text; onHiddenChanged unlocks it again.
      ivAddGroup.setClickable(false);
      addFragmentWithBottomInAnim(
          FastReplyEditFragment.newInstance(null, null, "", "fast_reply_group"),
          FastReplyGroupFragment.this);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBusManager.unregisterSubscriber(this);
  }

  @Subscribe
  public void onEvent(NickNameChangeEvent event) {
    // Refetches on any group event, comparing the type while ignoring case; content events are
    // ignored here.
    if (null != event && StringUtils
        .isEqualsIgnoreCase(event.changeType, "fast_reply_group")) {
      requestFastReplyGroup();
    }
  }

  @Override
  public void updateSort(List<FastReplyGroup> dataSource) {
    if (null == dataSource || dataSource.size() == 0 || (null == replyGroupList || replyGroupList.size() == 0))
      return;
    showLoadingLayoutLoading();
    List<SortInfo> sortInfos = new ArrayList<>();
    for (int i = 0; i < replyGroupList.size(); i++) {
      SortInfo sortInfo = new SortInfo();
      sortInfo.setId(dataSource.get(i).getId());
      sortInfo.setSortNo(replyGroupList.get(i).getSortNo());
      sortInfos.add(sortInfo);
    }
    IMPlusClient.getService(IMPlusAgentService.class).saveSortOrder(sortInfos, new ResultCallBack() {
      @Override
      public void onResult(StatusCode code, Object data, String msg) {
        if (code == StatusCode.SUCCESS) {
          requestFastReplyGroup();
        } else {
          hideLoadingLayout();
          ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
        }
      }
    });
  }

  /**
   * Unlocks the add button whenever the page becomes visible again, undoing the lock set in
   * onClick.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if(!hidden){
      ivAddGroup.setClickable(true);
    }
  }
}
