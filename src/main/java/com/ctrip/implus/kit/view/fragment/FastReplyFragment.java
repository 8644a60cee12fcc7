/*
 * Shows and edits the quick replies of one reply group, which arrives through the arguments
 * bundle. onActivityCreated reads the group and wires the swipe/drag list and the toolbar icons.
 * requestFastReplyContent then fetches the group's contents, sorts them and hands them to
 * FastReplySwipeAdapter. Edits, moves, deletes and reorders go to IMPlusAgentService, and most
 * successes lead back to a refetch, either directly or through a NickNameChangeEvent that onEvent
 * receives while the fragment is registered between onActivityCreated and onDestroyView.
 * itemClickContent carries the item picked for a move across that event round trip, and
 * ivAddFastReply is locked when tapped and unlocked when the fragment is shown again.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.ctrip.implus.kit.adapter.FastReplySwipeAdapter;
import com.ctrip.implus.kit.adapter.ReplyGroupSelectAdapter;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.FastReplyGroupSelectDialog;
import com.ctrip.implus.kit.view.widget.swipe.SwipeItemTouchHelperCallback;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/***
*快捷回复分组编辑页面
 *
 */
public class FastReplyFragment extends BaseFragment
    implements View.OnClickListener, SwipeItemTouchHelperCallback.UpdateSortListener<FastReplyContent>,
    FastReplySwipeAdapter.ExpandClickListener {

  /**
   * Bundle key under which newInstance stores the group and onActivityCreated reads it back.
   */
  private static final String FAST_REPLY_GROUP = "fast_reply_group";//传入的回复分组信息
  /**
   * Group this page edits; if the arguments lack it, this stays null and the load, add, rename and
   * delete-group paths all return early.
   */
  private FastReplyGroup fastReplyGroup;
  private FastReplySwipeAdapter fastReplySwipeAdapter;
  /**
   * Holds the last successful fetch in sorted order; updateSort reads the sortNo values from it by
   * position.
   */
  private List<FastReplyContent> replyContentList;
  private ImageView ivAddFastReply;
  /**
   * Item chosen through onReplyMove, kept so that a later group event with an empty name can
   * reopen the move dialog for the same item.
   */
  private FastReplyContent itemClickContent;

  /**
   * Stores the group as a Parcelable argument so the fragment can be recreated with it.
   */
  public static FastReplyFragment newInstance(FastReplyGroup fastReplyGroup) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(FAST_REPLY_GROUP, fastReplyGroup);
    FastReplyFragment fastReplyFragment = new FastReplyFragment();
    fastReplyFragment.setArguments(bundle);
    return fastReplyFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.implus_fragment_fast_reply, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The subscription lasts until onDestroyView unregisters it, so events only arrive while the
    // view exists.
    EventBusManager.registerSubscriber(this);
    Bundle bundle = getArguments();
    if (bundle != null) {
      fastReplyGroup = bundle.getParcelable(FAST_REPLY_GROUP);
      if (null != fastReplyGroup) {
        initToolbar(fastReplyGroup.getName(), true);
      }
    }
    // Created before any request so the callbacks and updateSort always have a list to work on.
    replyContentList = new ArrayList<>();
    initLoadingLayout(R.id.ll_fast_reply_loading);
    initMenuItem();
    ivAddFastReply = (ImageView) $(getView(), R.id.btn_add_fast_reply);
    ivAddFastReply.setOnClickListener(this);

    RecyclerView rvFastReplyList = (RecyclerView) $(getView(), R.id.rv_fast_reply_list);

    RecyclerViewDecoration decoration = new RecyclerViewDecoration(false);
    decoration.setSize(DensityUtils.dp2px(getContext(), 10));
    decoration.setColor(getResources().getColor(R.color.implus_common_background_color));
    rvFastReplyList.addItemDecoration(decoration);
    // Any scroll state change closes open swipe rows, so a revealed action row does not stay open
    // while the list moves.
    rvFastReplyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        closeSwipeItems();
      }
    });
    fastReplySwipeAdapter = new FastReplySwipeAdapter(getContext());
    fastReplySwipeAdapter.setExpandClickListener(this);
    rvFastReplyList.setLayoutManager(new LinearLayoutManager(getContext()));
    rvFastReplyList.setAdapter(fastReplySwipeAdapter);

    // One callback serves both swipe and drag, and it reports a new order back to this fragment
    // through updateSort.
    SwipeItemTouchHelperCallback swipeItemTouchHelperCallback = new SwipeItemTouchHelperCallback();
    swipeItemTouchHelperCallback.setRecyclerAdapter(fastReplySwipeAdapter);
    swipeItemTouchHelperCallback.setUpdateSortListener(this);
    ItemTouchHelper mitemTouchHelper = new ItemTouchHelper(swipeItemTouchHelperCallback);
    // 将侧滑删除和拖动排序与RecyclerView进行绑定
    mitemTouchHelper.attachToRecyclerView(rvFastReplyList);
    // The spinner shows and the add button stays hidden until the first response arrives;
    // requestFastReplyContent makes the button visible whatever the result.
    showLoadingLayoutLoading();
    ivAddFastReply.setVisibility(View.GONE);
    ivAddFastReply.setClickable(true);
    requestFastReplyContent();
  }

  /**
   * Fetches the group's contents by group code, passing an empty second argument. On success with
   * at least one item, the list is replaced in place, sorted by the model's natural ordering and
   * handed to the adapter; a failure, or a null or empty result, shows the no-data view instead.
   * It is also called after each successful delete or reorder and on each content event.
   */
  private void requestFastReplyContent() {
    if (null == fastReplyGroup) return;
    IMPlusClient.getService(IMPlusAgentService.class)
        .getFastReplyContents(fastReplyGroup.getCode(), "", new ResultCallBack<List<FastReplyContent>>() {
          @Override
          public void onResult(StatusCode code, List<FastReplyContent> data, String msg) {
            hideLoadingLayout();
            ivAddFastReply.setVisibility(View.VISIBLE);
            if (code == StatusCode.SUCCESS && null != data && data.size() > 0) {
              replyContentList.clear();
              replyContentList.addAll(data);
              Collections.sort(replyContentList);
              fastReplySwipeAdapter.setDataList(replyContentList);
            } else {
              showLoadingLayoutNoData();
            }
          }
        });
  }

  /**
   * Makes the toolbar menu area visible, inflates the rename and delete-group icons into it and
   * routes their clicks to onClick.
   */
  private void initMenuItem() {
    LinearLayout menuContent = (LinearLayout) $(getView(), R.id.ll_menu_content);
    menuContent.setVisibility(View.VISIBLE);
    LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_fast_reply_right_icon, menuContent);
    $(getView(), R.id.iv_update_group_name).setOnClickListener(this);
    $(getView(), R.id.iv_delete_current_group).setOnClickListener(this);
  }

  /**
   * Routes the add button and both toolbar icons. Add opens the editor with no content, empty text
   * and type fast_reply_content. It first makes the button unclickable so repeated taps cannot
   * stack editors; onHiddenChanged restores it.
   */
  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.btn_add_fast_reply) {
      if (null != fastReplyGroup) {
        ivAddFastReply.setClickable(false);
        addFragmentWithBottomInAnim(FastReplyEditFragment.newInstance(fastReplyGroup, null, "",
            "fast_reply_content"), FastReplyFragment.this);
      }
    } else if (viewId == R.id.iv_update_group_name) {
      updateCurrentGroupName();
    } else if (viewId == R.id.iv_delete_current_group) {
      deleteCurrentGroup();
    }
  }

  /**
   * Opens the editor in group mode, prefilled with the current name; onEvent applies any group
   * event that carries a non-empty name to the title and to fastReplyGroup.
   */
  private void updateCurrentGroupName() {
    if (null == fastReplyGroup) return;
    addFragmentWithBottomInAnim(
        FastReplyEditFragment.newInstance(fastReplyGroup, null, fastReplyGroup.getName(), "fast_reply_group"), FastReplyFragment.this);
  }

  /**
   * Asks for confirmation, with the group name as the dialog body; only the positive button leads
   * on to realDeleteCurrentGroup.
   */
  private void deleteCurrentGroup() {
    if (null == fastReplyGroup) return;
    DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
    DialogModel dialogModel = builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ok))
        .setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel))
        .setDialogContext(fastReplyGroup.getName())
        .setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete_confirm))
        .setBackable(true).setSpaceable(true).setHasTitle(true)
        .creat();
    DialogCallBackContainer container = new DialogCallBackContainer();
    container.positiveClickCallBack = new DialogHandleEvent() {
      @Override
      public void callBack() {
        realDeleteCurrentGroup();
      }
    };
    //呼出弹窗
    DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), dialogModel, container, FastReplyFragment.this, null);
  }

  /**
   * Removes the group by id. On success it posts a group event carrying the group name, which
   * makes FastReplyGroupFragment refetch its list, and then closes this page; on failure it shows
   * a retry toast and the page stays open.
   */
  private void realDeleteCurrentGroup() {
    if (null == fastReplyGroup) return;
    IMPlusClient.getService(IMPlusAgentService.class).removeAgentGroup(fastReplyGroup.getId(), new ResultCallBack() {
      @Override
      public void onResult(StatusCode code, Object data, String msg) {
        if (code == StatusCode.SUCCESS) {
          EventBusManager.postEvent(new NickNameChangeEvent(fastReplyGroup.getName(), "fast_reply_group"));
          dismissSelf();
        } else {
          ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBusManager.unregisterSubscriber(this);
  }

  /**
   * Content events trigger a refetch. A group event with a non-empty name is treated as a rename
   * of the shown group and updates both the title and fastReplyGroup. A group event with an empty
   * name instead reopens the move dialog for itemClickContent, with the last group returned by the
   * server preselected. Other types are ignored.
   */
  @Subscribe
  public void onEvent(NickNameChangeEvent event) {
    if (null != event && StringUtils.isEquals(event.changeType, "fast_reply_content")) {
      requestFastReplyContent();
    } else if (null != event && StringUtils.isEquals(event.changeType, "fast_reply_group")) {
      if (!TextUtils.isEmpty(event.nickName)) {
        updateTitle(event.nickName);
        fastReplyGroup.setName(event.nickName);
      } else {
        moveReplyContent(itemClickContent, false);
      }
    }
  }

  /**
   * If the tap only closed an open swipe row, the editor does not open; otherwise it opens with
   * the content and its text under type fast_reply_content.
   */
  @Override
  public void onReplyEdit(FastReplyContent fastReplyContent) {
    if (null == fastReplyContent) return;
    if (closeSwipeItems()) return;
    addFragmentWithBottomInAnim(
        FastReplyEditFragment.newInstance(fastReplyGroup, fastReplyContent, fastReplyContent.getContent(), "fast_reply_content"), FastReplyFragment.this);
  }

  /**
   * The item is stored before the groups are requested, so a later empty-name group event can
   * repeat the move for it.
   */
  @Override
  public void onReplyMove(FastReplyContent fastReplyContent) {
    closeSwipeItems();
    itemClickContent = fastReplyContent;
    moveReplyContent(itemClickContent, true);
  }

  @Override
  public void onReplyDelete(FastReplyContent fastReplyContent) {
    closeSwipeItems();
    deleteReplyContent(fastReplyContent);
  }

  /**
   * Builds the confirmation dialog for one content item. The parameter shadows the field, so the
   * item deleted is the one passed in, not the stored itemClickContent.
   */
  private void deleteReplyContent(FastReplyContent itemClickContent) {
    if (null == itemClickContent) return;
    DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
    DialogModel dialogModel = builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ok))
        .setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel))
        .setDialogContext(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete_quick_reply_confirm))
        .creat();
    DialogCallBackContainer container = new DialogCallBackContainer();
    container.positiveClickCallBack = new DialogHandleEvent() {
      @Override
      public void callBack() {
        realDeleteReplyContent(itemClickContent);
      }
    };
    //呼出弹窗
    DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), dialogModel, container, FastReplyFragment.this, null);
  }

  /**
   * Deletes the item through kickAgent, using its id converted to a string; success refetches the
   * list and failure shows a retry toast.
   */
  private void realDeleteReplyContent(FastReplyContent itemClickContent) {
    if (null == itemClickContent) return;
    IMPlusClient.getService(IMPlusAgentService.class)
        .kickAgent(itemClickContent.getId()+"", new ResultCallBack<Object>() {
          @Override
          public void onResult(StatusCode code, Object data, String msg) {
            if (code == StatusCode.SUCCESS) {
              requestFastReplyContent();
            } else {
              ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
            }
          }
        });
  }

  /**
   * Loads all groups and then opens the selection dialog. With manualSelect the shown group is
   * preselected; without it, the last group in the returned list is preselected, so for groups G1,
   * G2, G3 the dialog starts on G3. A failed or empty response shows a retry toast and no dialog.
   */
  private void moveReplyContent(FastReplyContent fastReplyContent, boolean manualSelect) {
    IMPlusClient.getService(IMPlusAgentService.class).getFastReplyGroups(new ResultCallBack<List<FastReplyGroup>>() {
      @Override
      public void onResult(StatusCode code, List<FastReplyGroup> data, String msg) {
        if (code == StatusCode.SUCCESS && (null != data) && data.size() > 0) {
          if (manualSelect) {
            showGroupSelectDialog(data, fastReplyContent, fastReplyGroup);
          } else {
            showGroupSelectDialog(data, fastReplyContent, data.get(data.size() - 1));
          }
        } else {
          ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
        }
      }
    });
  }

  private void showGroupSelectDialog(List<FastReplyGroup> allReplyGroup, FastReplyContent selectedContent, FastReplyGroup currentGroup) {
    FastReplyGroupSelectDialog fastReplyGroupSelectDialog = new FastReplyGroupSelectDialog(
        getContext()
    );
    fastReplyGroupSelectDialog.updateDataSource(allReplyGroup, currentGroup);
    fastReplyGroupSelectDialog.setAddGroupClickListener(new ReplyGroupSelectAdapter.OnPlaceHolderClickListener() {
      @Override
      public void onClick() {
        // The placeholder entry opens the editor in group mode with empty text, passing
        // currentGroup along.
        FastReplyEditFragment fastReplyEditFragment = FastReplyEditFragment
            .newInstance(currentGroup, null,"", "fast_reply_group");
        addFragmentWithBottomInAnim(fastReplyEditFragment, FastReplyFragment.this);
      }
    });
    fastReplyGroupSelectDialog.setConfirmClickListener(new FastReplyGroupSelectDialog.ConfirmClickListener() {
      @Override
      public void confirmClick(FastReplyGroup replyGroup) {
        // The comparison is against the page's own group, not currentGroup, so picking the group
        // already shown does nothing even when a different group was preselected.
        if (StringUtils.isEquals(replyGroup.getCode(), fastReplyGroup.getCode())) {
          //当前分组不做操作
        } else {
          updateReplyContent(replyGroup, selectedContent);
        }
      }
    });
    fastReplyGroupSelectDialog.show();
  }

  /**
   * Moves the item by resending its id and content with the target group's code. On success two
   * events follow: the content event makes this page refetch its group's contents, and the group
   * event, which carries the unchanged current name, makes the group list refetch and sets the
   * same title here again.
   */
  private void updateReplyContent(FastReplyGroup replyGroup, FastReplyContent fastReplyContent) {
    if (null == fastReplyContent || null == replyGroup) return;
    IMPlusClient.getService(IMPlusAgentService.class)
        .updateAgentProfile(fastReplyContent.getId()+"", fastReplyContent.getContent(), replyGroup.getCode(), new ResultCallBack() {
          @Override
          public void onResult(StatusCode code, Object data, String msg) {
            if (code == StatusCode.SUCCESS) {
              EventBusManager.postEvent(new NickNameChangeEvent(fastReplyContent.getContent(), "fast_reply_content"));
              EventBusManager.postEvent(new NickNameChangeEvent(fastReplyGroup.getName(), "fast_reply_group"));
            } else {
              ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
            }
          }
        });
  }

  /**
   * Returns true only when the adapter reports at least one open position and none of them is -1;
   * in that case it closes all rows first. A null adapter, a null or empty list, or a list that
   * holds -1 all count as nothing open.
   */
  private boolean closeSwipeItems() {
    if (null == fastReplySwipeAdapter) return false;

    List<Integer> openItems = fastReplySwipeAdapter.getOpenItems();
    if (openItems != null && openItems.size() > 0 && !openItems.contains(-1)) {
      fastReplySwipeAdapter.closeAllItems();
      return true;
    }
    return false;
  }

  /**
   * Builds one SortInfo per position of replyContentList, pairing the id at that position of
   * dataList with the sortNo at the same position of replyContentList, so the existing sort
   * numbers are reassigned by position. If replyContentList still holds A(1), B(2), C(3) and
   * dataList is C, A, B, the request sends C with 1, A with 2 and B with 3. Null or empty input on
   * either side sends nothing; success refetches, and failure hides the spinner and shows a toast.
   */
  @Override
  public void updateSort(List<FastReplyContent> dataList) {
    if (null == dataList || dataList.size() == 0 || (null == replyContentList || replyContentList.size() == 0))
      return;
    showLoadingLayoutLoading();
    List<SortInfo> sortInfos = new ArrayList<>();
    for (int i = 0; i < replyContentList.size(); i++) {
      SortInfo sortInfo = new SortInfo();
      sortInfo.setId(dataList.get(i).getId());
      sortInfo.setSortNo(replyContentList.get(i).getSortNo());
      sortInfos.add(sortInfo);
    }
    IMPlusClient.getService(IMPlusAgentService.class).updateSortInfo(sortInfos, new ResultCallBack() {
      @Override
      public void onResult(StatusCode code, Object data, String msg) {
        if (code == StatusCode.SUCCESS) {
          requestFastReplyContent();
        } else {
          hideLoadingLayout();
          ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
        }
      }
    });
  }

  /**
   * Re-enables the add button each time the fragment is shown again, undoing the lock that onClick
   * sets.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if(!hidden){
      ivAddFastReply.setClickable(true);
    }
  }
}
