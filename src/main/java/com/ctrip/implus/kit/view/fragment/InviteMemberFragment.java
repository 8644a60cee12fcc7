/*
 * Shows a list of agents or group members that the user can multi-select, and then either invites
 * them or passes them on to start a new conversation. The single-argument factory builds a local
 * mode that loads local group members and hides search and filters. The skill-group factory builds
 * a remote mode with keyword search and status and job filters. Selections, filters and the search
 * keyword live in static lists, so every instance shares them, including nested instances opened
 * for a sub skill group. onActivityCreated builds the views and starts presenter loads. The
 * presenter answers through showMembersInfo, showAgentWorkSchedule and backToFrontPage, and
 * adapter callbacks toggle the shared selection.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.InviteMemberListAdapter;
import com.ctrip.implus.kit.contract.InviteMemberContract;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.InviteMembersPresenter;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.kit.view.widget.dialog.InviteSelectedDialog;
import com.ctrip.implus.kit.view.widget.dialog.WorkScheduleShowDialog;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.IBaseFilterStatus;
import com.ctrip.implus.lib.sdkenum.JobInfoType;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多选招入指定客服成员
 */
public class InviteMemberFragment extends MVPBaseFragment<InviteMemberContract.IInviteMemberPresenter, InviteMemberContract.IInviteMemberView> implements InviteMemberContract.IInviteMemberView, View.OnClickListener, InviteMemberListAdapter.OnItemClickListener, OnRecyclerViewRefreshListener, OnRecyclerViewItemClickListener<InviteContact> {

  /**
   * Argument key for the skill group; the conversation is stored under the literal key
   * "CONVERSATION" in both factories and in createPresenter.
   */
  private static final String EXTRA_SKILLGROUP = "skillgroup";
  /**
   * Static, so selections made in a nested skill-group instance are still present in the parent.
   * onInviteMemberClick toggles this list and selectedMemberIds together, and
   * resetStaticSelectedList clears both.
   */
  public static List<InviteContact> selectedInviteContacts = new ArrayList<>();
  public static List<String> selectedMemberIds = new ArrayList<>();
  /**
   * The three filter lists are static and are passed to the presenter on every load. Because of
   * that, choices survive closing the filter panel and moving between instances.
   */
  private static List<AgentState> chatStatusFilterList = new ArrayList<>();
  private static List<JobInfoType> jobInfoFilterList = new ArrayList<>();
  private static List<AgentWorkStatus> workStatusFilterList = new ArrayList<>();
  /**
   * Static keyword, restored into the search box by initSearchComponent so a reopened screen shows
   * the previous search.
   */
  private static String searchKeyword;
  private InviteMemberListAdapter adapter;
  /**
   * Set to true only by the single-argument factory, directly on the instance rather than through
   * the arguments bundle; it selects local mode throughout the class.
   */
  private boolean isInviteFromLocal = false;
  private RelativeLayout commonTitleContainer;
  private LinearLayout searchContainer;

  private LinearLayout jobInfoContainer;
  private LinearLayout workStatusContainer;
  private LinearLayout chatStatusContainer;
  private EditText etSearch;
  private ImageView ivInviteSearch;
  private ImageView ivFilterRedDot;
  private CustomRecyclerView recyclerView;
  /**
   * Filled only in local mode by showMembersInfo, and handed to the selected-members dialog.
   */
  private List<GroupMember> filterGroupMember = new ArrayList<>();

  private TextView tvSelectedNum;
  private RelativeLayout rlSearchFilter;
  /**
   * Label lists for the three filter rows; a label's index is the position later mapped through
   * AgentState.fromType, AgentWorkStatus.fromIndex or JobInfoType.fromValue.
   */
  private List<String> chatItemList;
  private List<String> workItemList;
  private List<String> jobItemList;

  private SkillGroup skillGroup;
  /**
   * Static copy of the skill group from the most recent two-argument factory call, read by
   * generateTag.
   */
  private static SkillGroup skillGroupTag;
  private Conversation conversation;

  /**
   * 参数1：当前Conversation Model
   */
  public static InviteMemberFragment newInstance(Conversation conversation) {
    // Local-mode factory: no skill group is stored, so createPresenter reads null and
    // onDestroyView later resets the shared static state.
    InviteMemberFragment fragment = new InviteMemberFragment();

    Bundle args = new Bundle();
    args.putParcelable("CONVERSATION", conversation);
    args.putParcelable(EXTRA_SKILLGROUP, null);
    fragment.setArguments(args);
    fragment.isInviteFromLocal = true;

    return fragment;
  }

  /**
   * Remote-mode factory, also used for nested sub-group screens. skillGroupTag is set before the
   * fragment exists, so a later generateTag call sees this group.
   */
  public static InviteMemberFragment newInstance(Conversation conversation, SkillGroup skillGroup) {
    skillGroupTag = skillGroup;
    Bundle args = new Bundle();
    args.putParcelable("CONVERSATION", conversation);
    args.putParcelable(EXTRA_SKILLGROUP, skillGroup);
    InviteMemberFragment fragment = new InviteMemberFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected InviteMemberContract.IInviteMemberPresenter createPresenter() {
    // Both factories always set arguments, so the bundle is expected to be present here.
    Bundle bundle = getArguments();
    conversation = bundle.getParcelable("CONVERSATION");
    skillGroup = bundle.getParcelable(EXTRA_SKILLGROUP);
    return new InviteMembersPresenter(conversation);
  }

  @Override
  protected InviteMemberContract.IInviteMemberView createView() {
    return this;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.implus_fragment_invite_member, container, false);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Title priority: the skill group name if it has one, otherwise the member-selection label in
    // local mode, otherwise the invite label.
    if (skillGroup != null && !TextUtils.isEmpty(skillGroup.getSkillGroupName())) {
      initToolbar(skillGroup.getSkillGroupName(), true);
    } else if (isInviteFromLocal) {
      initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_group_member), true);
    } else {
      initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_invite), true);
    }
    initLoadingLayout(R.id.ll_loading);
    commonTitleContainer = $(getView(), R.id.rl_common_title);
    initRecyclerView();
    initInviteSelectedComponent();
    // In local mode search and filter views are never looked up, so etSearch, rlSearchFilter and
    // ivFilterRedDot stay null. onBackPressed and showOrHideFilterRedRot check for that.
    if (isInviteFromLocal) {
      $(getView(), R.id.ll_menu_content).setVisibility(View.GONE);
    } else {
      initSearchComponent();
      initFilterViewComponent();
    }
    // The loading state stays until showMembersInfo hides it or switches to the no-data state.
    showLoadingLayoutLoading();
    if (isInviteFromLocal) {
      mPresenter.loadLocalGroupMember();
    } else {
      // Filter OK, closing search and clearing the keyword all repeat this same call; only
      // onLoadMore passes true as the last argument.
      mPresenter.loadMembersInfo(skillGroup, 1L, chatStatusFilterList, workStatusFilterList, jobInfoFilterList, false);
      mPresenter.loadGroupMembers();
    }
  }

  @Override
  public boolean onBackPressed() {
    // Back first closes an open filter panel instead of leaving the screen. The cells are removed
    // because showFilterView rebuilds them each time the panel opens.
    if (rlSearchFilter != null && rlSearchFilter.getVisibility() == View.VISIBLE) {
      rlSearchFilter.setVisibility(View.GONE);
      chatStatusContainer.removeAllViews();
      workStatusContainer.removeAllViews();
      jobInfoContainer.removeAllViews();
      return true;
    } else {
      return dismissSelf();
    }
  }

  @Override
  public boolean dismissSelf() {
    InputMethodUtils.hideSoftKeyboard(etSearch);
    return super.dismissSelf();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Only an instance without a skill group clears the shared static state. Nested skill-group
    // instances leave it, so selections survive returning to the parent.
    if (skillGroup == null) {
      resetStaticSelectedList();
    }
  }

  @Override
  public String generateTag() {
    // A suffix with the group id gives each skill-group screen a distinct tag. It reads the static
    // skillGroupTag, which is the group of the last two-argument factory call, not necessarily
    // this instance's skillGroup.
    if (skillGroupTag != null && skillGroupTag.getSkillGroupId() != 0) {
      return super.generateTag() + skillGroupTag.getSkillGroupId();
    }
    return super.generateTag();
  }

  private void initFilterViewComponent() {

    View view = $(getView(), R.id.iv_invite_filter);
    view.setOnClickListener(this);

    rlSearchFilter = $(getView(), R.id.rl_search_filter);

    View filterBtn = $(getView(), R.id.tv_filter_ok);
    filterBtn.setOnClickListener(this);

    ivFilterRedDot = $(getView(), R.id.iv_invite_filter_red_dot);
    View resetBtn = $(getView(), R.id.tv_filter_reset);
    resetBtn.setOnClickListener(this);

    chatStatusContainer = $(getView(), R.id.ll_chat_status);

    workStatusContainer = $(getView(), R.id.ll_work_status);

    jobInfoContainer = $(getView(), R.id.ll_job_info_container);

    // The order of these labels fixes the index passed to the enum lookups, for example the third
    // chat label is position 2 and maps through AgentState.fromType(2).
    chatItemList = new ArrayList<>();
    chatItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_idle));
    chatItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_busy));
    chatItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_leave));
    chatItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_offline));

    jobItemList = new ArrayList<>();
    jobItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_principal));
    jobItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_finance));
    jobItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation));
    jobItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_customer_service));

    workItemList = new ArrayList<>();
    workItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_on_work));
    workItemList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_off_work));
    // Two empty labels pad the work row to four cells, so with equal weights its two real cells
    // are as wide as the four in the other rows. Empty labels are made invisible and get no click
    // listener.
    workItemList.add("");
    workItemList.add("");

    showOrHideFilterRedRot();
  }

  //添加item
  private void addItemView(List<String> list, LinearLayout container, IBaseFilterStatus tag) {
    // Each cell has width 0 and weight 1, so the cells split the row evenly; every cell after the
    // first gets a left margin.
    float height = DensityUtils.dp2px(getContext(), 32);
    float width = 0;
    float margin = DensityUtils.dp2px(getContext(), 13);

    for (int i = 0; i < list.size(); i++) {
      final TextView view = new TextView(getContext());
      LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams((int) width, (int) height, 1.0f);
      if (i > 0) {
        viewParams.leftMargin = (int) margin;
      }
      String title = list.get(i);
      final int position = i;
      view.setText(title);
      view.setGravity(Gravity.CENTER);
      // Cells start highlighted if their mapped value is already in the static filter list, so a
      // reopened panel shows earlier choices.
      boolean isTouch = false;
      // Only the type of tag is used, to choose which filter list and lookup apply; its own value
      // is ignored.
      if (tag instanceof JobInfoType) {
        if (jobInfoFilterList.contains(JobInfoType.fromValue(position))) {
          isTouch = true;
        }
      } else if (tag instanceof AgentWorkStatus) {
        if (workStatusFilterList.contains(AgentWorkStatus.fromIndex(position))) {
          isTouch = true;
        }
      } else if (tag instanceof AgentState) {
        if (chatStatusFilterList.contains(AgentState.fromType(position))) {
          isTouch = true;
        }
      }
      if (isTouch) {
        view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_press));
        view.setTextColor(Color.parseColor("#FFFFFF"));
      } else {
        view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
        view.setTextColor(Color.parseColor("#111111"));
      }
      if (TextUtils.isEmpty(title)) {
        view.setVisibility(View.INVISIBLE);
      } else {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handleFilterItemClick(v, position, tag);
          }
        });
      }

      container.addView(view, viewParams);
    }
  }

  //判断是否选中，选中需要记录记录是哪个tag
  private void handleFilterItemClick(View view, int position, IBaseFilterStatus tag) {
    // The click updates the static filter list immediately, but the member list reloads only when
    // OK is pressed. isSelect ends true when the click removed an existing entry, and the cell
    // then returns to the normal style.
    boolean isSelect = false;

    if (tag instanceof JobInfoType) {
      if (jobInfoFilterList.contains(JobInfoType.fromValue(position))) {
        jobInfoFilterList.remove(JobInfoType.fromValue(position));
        isSelect = true;
      } else {
        jobInfoFilterList.add(JobInfoType.fromValue(position));
      }
    } else if (tag instanceof AgentWorkStatus) {
      if (workStatusFilterList.contains(AgentWorkStatus.fromIndex(position))) {
        workStatusFilterList.remove(AgentWorkStatus.fromIndex(position));
        isSelect = true;
      } else {
        workStatusFilterList.add(AgentWorkStatus.fromIndex(position));
      }
    } else if (tag instanceof AgentState) {
      if (chatStatusFilterList.contains(AgentState.fromType(position))) {
        chatStatusFilterList.remove(AgentState.fromType(position));
        isSelect = true;
      } else {
        chatStatusFilterList.add(AgentState.fromType(position));
      }
    }
    if (isSelect) {
      view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
      if (view instanceof TextView) {
        ((TextView) view).setTextColor(Color.parseColor("#111111"));
      }
    } else {
      view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_press));
      if (view instanceof TextView) {
        ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
      }
    }
  }

  private void initInviteSelectedComponent() {
    View ivSelectedArrow = $(getView(), R.id.iv_selected_arrow);
    ivSelectedArrow.setOnClickListener(this);

    tvSelectedNum = $(getView(), R.id.tv_selected_number);
    tvSelectedNum.setOnClickListener(this);
    // Starts at zero and is overwritten when the shared selection already holds ids, for example
    // when a nested instance opens after picks in the parent.
    tvSelectedNum.setText(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_people), 0));

    TextView confirmBtn = $(getView(), R.id.tv_selected_confirm);
    confirmBtn.setOnClickListener(this);
    if (selectedMemberIds.size() > 0) {
      tvSelectedNum.setText(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_people), selectedMemberIds.size()));
    }
  }

  private void initSearchComponent() {
    searchContainer = $(getView(), R.id.ll_search_container);
    $(getView(), R.id.iv_search_close).setOnClickListener(this);

    ivInviteSearch = $(getView(), R.id.iv_invite_search);
    ivInviteSearch.setOnClickListener(this);
    etSearch = (EditText) $(getView(), R.id.et_search);
    etSearch.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_enter_search_content));
    // Focus is cleared and the keyboard hidden so the keyboard does not pop up when the screen
    // opens.
    etSearch.clearFocus();
    InputMethodUtils.hideSoftKeyboard(etSearch);
    etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          etSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
      }
    });
    // The keyword is restored before the text watcher is added, so restoring the text does not
    // trigger a new search.
    if (!TextUtils.isEmpty(searchKeyword)) {
      commonTitleContainer.setVisibility(View.GONE);
      searchContainer.setVisibility(View.VISIBLE);
      etSearch.setText(searchKeyword);
    } else {
      commonTitleContainer.setVisibility(View.VISIBLE);
      searchContainer.setVisibility(View.GONE);
    }

    etSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Guards text changes that happen without a presenter.
        if (mPresenter == null) {
          return;
        }
        String content = s.toString();
        searchKeyword = s.toString();
        if (!TextUtils.isEmpty(content)) {
          // A non-empty keyword goes to searchMembersInfo, which gets the chat and work filters
          // but not the job filter. An empty keyword reloads the full list with all three filters.
          mPresenter.searchMembersInfo(content, skillGroup, chatStatusFilterList, workStatusFilterList);
        } else {
          mPresenter.loadMembersInfo(skillGroup, 1L, chatStatusFilterList, workStatusFilterList, jobInfoFilterList, false);
        }
      }
    });

    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard, since searching already runs on every text
        // change.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          InputMethodUtils.hideSoftKeyboard(etSearch);
          return true;
        }
        return false;
      }
    });
    // Touching the list hides the keyboard; returning false lets the touch still reach the list
    // for scrolling and clicks.
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        closeSoftKeyboard(etSearch);
        return false;
      }
    });
  }

  private void closeSoftKeyboard(EditText editText) {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the keyboard only when the host activity has a focused view; getContext is cast to
    // Activity here.
    if (imm != null && ((Activity) getContext()).getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  private void initRecyclerView() {
    recyclerView = $(getView(), R.id.rv_result);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    RecyclerViewDecoration recyclerViewDecoration = new RecyclerViewDecoration();
    recyclerViewDecoration.setSize(1);
    recyclerViewDecoration.setColor(0xffdddddd);
    recyclerView.addItemDecoration(recyclerViewDecoration);
    // Enables paging; the list calls onLoadMore, which asks the presenter for more with the same
    // filters.
    recyclerView.setLoadingMoreEnabled(true);
    recyclerView.setOnRecyclerViewRefreshListener(this);

    adapter = new InviteMemberListAdapter(R.layout.implus_recycle_item_invite_member, getContext());
    adapter.setSelectChangedListener(this);
    adapter.setOnRecyclerViewItemClickListener(this);
    // The adapter receives the skill group name only in remote mode with a group set.
    if (skillGroup != null) {
      adapter.setSkillGroupFullName(skillGroup.getSkillGroupName());
    }
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      adapter.updateSelectContact(selectedInviteContacts);
      adapter.updateSelectMembers(selectedMemberIds, true);
      if (selectedMemberIds.size() > 0) {
        updateSelectedNums(selectedMemberIds.size());
      }
      showOrHideFilterRedRot();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_invite_filter) {//筛选按钮点击，显示出筛选界面
      showFilterView();
    } else if (id == R.id.tv_filter_ok) {
      // OK acts only while the panel is open. It reloads with the current filters, then closes and
      // empties the panel and updates the red dot.
      if (rlSearchFilter.getVisibility() == View.VISIBLE) {
        mPresenter.loadMembersInfo(skillGroup, 1L, chatStatusFilterList, workStatusFilterList, jobInfoFilterList, false);
        rlSearchFilter.setVisibility(View.GONE);
        chatStatusContainer.removeAllViews();
        workStatusContainer.removeAllViews();
        jobInfoContainer.removeAllViews();
        showOrHideFilterRedRot();
      }
    } else if (id == R.id.tv_filter_reset) {
      resetFilterCheckStatus();
    } else if (id == R.id.tv_selected_number || id == R.id.iv_selected_arrow) {//弹出已选中成员 Dialog,且支持取消以选中成员。。。。
      showHasSelectedDialog();
    } else if (id == R.id.tv_selected_confirm) {//确认招入当前选中成员
      // In local mode the selected ids open a new-conversation screen. In remote mode they are
      // sent to the presenter and all shared state is cleared. With no ids only a toast is shown.
      if (selectedMemberIds.size() > 0) {
        if (isInviteFromLocal) {
          openCheckOrderFragment(selectedMemberIds);
        } else {
          mPresenter.inviteVendorAgents(selectedMemberIds);
          resetStaticSelectedList();
        }
      } else {//弱提示
        showToast(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_choose_customer_service));
      }
    } else if (id == R.id.iv_invite_search) {
      etSearch.requestFocus();
      InputMethodUtils.showSoftKeyboard(etSearch);
      commonTitleContainer.setVisibility(View.GONE);
      searchContainer.setVisibility(View.VISIBLE);
    } else if (id == R.id.iv_search_close) {
      commonTitleContainer.setVisibility(View.VISIBLE);
      searchContainer.setVisibility(View.GONE);
      InputMethodUtils.hideSoftKeyboard(etSearch);
      if (etSearch.getText().toString().length() > 0) {
        etSearch.setText("");
      } else {
        mPresenter.loadMembersInfo(skillGroup, 1L, chatStatusFilterList, workStatusFilterList, jobInfoFilterList, false);
      }
    }

  }

  /**
   * Returns early in local mode, where the dot view is never looked up. Otherwise the dot is
   * visible whenever any of the three filter lists has an entry.
   */
  private void showOrHideFilterRedRot() {
    if (ivFilterRedDot == null) {
      return;
    }
    if (chatStatusFilterList.size() > 0 || workStatusFilterList.size() > 0 || jobInfoFilterList.size() > 0) {
      ivFilterRedDot.setVisibility(View.VISIBLE);
    } else {
      ivFilterRedDot.setVisibility(View.GONE);
    }
  }

  /**
   * Resets cell styles and empties the filter lists without reloading; the next OK applies the
   * reset. getChildAt expects the panel's cells to exist, which holds while the panel is open.
   */
  private void resetFilterCheckStatus() {
    for (int i = 0; i < chatItemList.size(); i++) {
      final View v = chatStatusContainer.getChildAt(i);
      v.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
      if (v instanceof TextView) {
        ((TextView) v).setTextColor(Color.parseColor("#111111"));
      }
    }
    chatStatusFilterList.clear();

    for (int i = 0; i < workItemList.size(); i++) {
      // Padding cells in the work row are skipped; only labelled cells are restyled.
      if (!TextUtils.isEmpty(workItemList.get(i))) {
        final View v = workStatusContainer.getChildAt(i);
        v.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
        if (v instanceof TextView) {
          ((TextView) v).setTextColor(Color.parseColor("#111111"));
        }
      }
    }
    workStatusFilterList.clear();

    for (int i = 0; i < jobItemList.size(); i++) {
      final View v = jobInfoContainer.getChildAt(i);
      v.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
      if (v instanceof TextView) {
        ((TextView) v).setTextColor(Color.parseColor("#111111"));
      }
    }
    jobInfoFilterList.clear();
    showOrHideFilterRedRot();
  }

  /**
   * Clears every shared selection, filter and the keyword, which is set to an empty string rather
   * than null.
   */
  private void resetStaticSelectedList() {
    selectedMemberIds.clear();
    selectedInviteContacts.clear();

    chatStatusFilterList.clear();
    workStatusFilterList.clear();
    jobInfoFilterList.clear();
    searchKeyword = "";
  }


  /**
   * Toggles the filter panel. Cells are built on open from the current static filter lists and
   * removed on close, so a row never holds duplicate cells.
   */
  private void showFilterView() {
    if (rlSearchFilter.getVisibility() == View.VISIBLE) {
      rlSearchFilter.setVisibility(View.GONE);
      chatStatusContainer.removeAllViews();
      workStatusContainer.removeAllViews();
      jobInfoContainer.removeAllViews();
    } else {
      rlSearchFilter.setVisibility(View.VISIBLE);
      // These enum constants serve only as type markers for addItemView.
      addItemView(chatItemList, chatStatusContainer, AgentState.IDLE);
      addItemView(workItemList, workStatusContainer, AgentWorkStatus.WORK);
      addItemView(jobItemList, jobInfoContainer, JobInfoType.MASTER);
    }
  }

  private void showHasSelectedDialog() {
    // The dialog opens only when at least one contact is selected.
    if (selectedInviteContacts.size() <= 0) {//没有选中元素不展示dialog
      return;
    }
    final InviteSelectedDialog dialog = new InviteSelectedDialog(getContext());

    dialog.setConversation(conversation);
    dialog.updateContacts(selectedInviteContacts);
    // The dialog's adapter shares the static id list. Its dismiss listener re-syncs the main
    // adapter because selections can be removed inside the dialog.
    dialog.getAdapter().updateSelectMembers(selectedMemberIds, false);
    dialog.getAdapter().setGroupMembers(filterGroupMember);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        adapter.updateSelectMembers(selectedMemberIds, true);
        adapter.updateSelectContact(selectedInviteContacts);
      }
    });
    dialog.setInviteClickListener(new InviteSelectedDialog.OnConfirmClickListener() {
      @Override
      public void onConfirmClick(List<String> selectedList) {
        if (isInviteFromLocal) {
          openCheckOrderFragment(selectedMemberIds);
        } else {
          mPresenter.inviteVendorAgents(selectedMemberIds);
          resetStaticSelectedList();
        }
      }
    });
    dialog.show();

  }

  private void openCheckOrderFragment(List<String> groupMembers) {
    // Starts the new-conversation screen with the chosen member ids and the conversation's partner
    // id, added through addFragment.
    CreateNewConversationFragment fragment = CreateNewConversationFragment.Companion.newInstance(groupMembers, conversation.getPartnerId());
    addFragment(fragment, this);
  }

  @Override
  public void onLoadMore() {
    // Paging repeats the normal load with the same filters and true as the last argument.
    mPresenter.loadMembersInfo(skillGroup, 1L, chatStatusFilterList, workStatusFilterList, jobInfoFilterList, true);
  }

  @Override
  public void onPullRefresh() {

  }

  @Override
  public void showMembersInfo(final List<InviteContact> data, final List<GroupMember> groupMembers, final boolean hasMore) {
    // Posts the update to the UI thread, so the presenter may call this from any thread.
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadingLayout.hideLoading();
        recyclerView.setHasMoreData(hasMore);
        // A null or empty result shows the no-data state and leaves the adapter untouched.
        if (data != null && data.size() > 0) {
          hideLoadingLayout();
          if (etSearch != null) {
            adapter.setSearchKeyword(etSearch.getText().toString());
          }
          // In local mode every returned contact is added to the shared selection, so the local
          // list starts with all members selected.
          if(isInviteFromLocal){
            filterGroupMember.clear();
            filterGroupMember.addAll(groupMembers);
            for(Contact contact : data){
              selectedMemberIds.add(contact.getContactId());
              selectedInviteContacts.add((InviteContact) contact);
            }
          }
          adapter.updateSelectContact(selectedInviteContacts);
          adapter.updateSelectMembers(selectedMemberIds, false);
          adapter.setGroupMembers(groupMembers);
          adapter.setDataList(data);
          // The count label reflects the static id list after this load.
          updateSelectedNums(selectedMemberIds.size());
        } else {
          showLoadingLayoutNoData();
        }
      }
    });
  }

  private void updateSelectedNums(int size) {
    tvSelectedNum.setText(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_people), size));
  }

  @Override
  public void backToFrontPage() {
    // After an invite completes, an INVITE member event is posted and the host activity is
    // finished, closing any nested instances with it.
    EventBusManager.postEvent(new MemberOperationEvent(MemberOperationEvent.Operation.INVITE));
    getAttachActivity().finish();
  }

  /**
   * The adapter reports its current selection, and only its size is shown.
   */
  @Override
  public void onSelectChanged(List<String> selectedList) {
    if (selectedList != null) {
      updateSelectedNums(selectedList.size());
    }
  }

  @Override
  public void onWorkStatusClick(InviteContact contact) {
    // The schedule is loaded by the presenter and comes back through showAgentWorkSchedule.
    mPresenter.loadAgentWorkSchedule(contact);
  }

  @Override
  public void showAgentWorkSchedule(InviteContact contact, WorkingScheduleInfo info) {
    // Without schedule info no dialog is shown.
    if (info == null) {
      return;
    }
    WorkScheduleShowDialog dialog = new WorkScheduleShowDialog(getContext());
    dialog.updateAgentInfo(contact);
    dialog.updateWorkSchedule(info);
    dialog.setBizType(conversation.getBizType());
    dialog.setJobPosition(contact.getJobPosition());
    dialog.show();
  }

  @Override
  public void onItemClick(View view, int position, InviteContact contact) {
    if (contact == null) {
      return;
    }
    // A row that carries a skill group opens a nested instance for that group; the static lists
    // carry selections between the two.
    if (contact.getSkillGroup() != null) {
      InviteMemberFragment inviteMemberFragment = InviteMemberFragment.newInstance(conversation, contact.getSkillGroup());
      addFragment(inviteMemberFragment, this);
    }

  }

  @Override
  public void onItemLongClick(View view, int position, InviteContact contact) {

  }


  @Override
  public void onInviteMemberClick(InviteContact contact) {
    if (contact == null) {
      return;
    }
    if (selectedInviteContacts.contains(contact)) {
      selectedInviteContacts.remove(contact);
    } else {
      selectedInviteContacts.add(contact);
    }
    String contactId = contact.getContactId();
    if (!TextUtils.isEmpty(contactId)) {
      if (selectedMemberIds.contains(contactId)) {
        selectedMemberIds.remove(contactId);
      } else {
        selectedMemberIds.add(contactId);
      }
    }
  }
}
