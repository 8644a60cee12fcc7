/*
 * Shows a group conversation's members in a multi-select list and removes the selected ones.
 * onActivityCreated reads the Conversation argument and wires the adapter and section decoration.
 * loadGroupMembers then fetches members in the background, orders them with sortByIdentity and
 * builds a parallel sectionList of header titles before giving the list to the adapter. Selection
 * changes reach onChanged, which stores the selected ids and toggles the confirm button. Confirm
 * runs deleteGroupMembers, which calls the conversation service first and only on success calls
 * realDeleteGroupMembers, which posts a MemberOperationEvent and closes the fragment.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupMemberAdapter;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.SectionDecoration;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 踢出群聊成员
 */
public class DeleteMemberFragment extends BaseFragment implements  GroupMemberAdapter.OnGroupMemberSelectChangedListener,View.OnClickListener{

    /**
     * Holds the list reference last passed to onChanged; it stays null until the adapter reports a
     * selection, and both server calls send it as the member list.
     */
    private List<String> selectMembers;//被选中的群成员
    private TextView deleteConfirmView;
    private Conversation conversation;
    private GroupMemberAdapter memberAdapter;
    /**
     * One title per member, at the same index as the member in the adapter's sorted list, so the
     * decoration can look up a header by adapter position; it is refilled on each successful load.
     */
    private List<String> sectionList = new ArrayList<>();
    /**
     * The conversation travels as a Parcelable under "CONVERSATION"; onActivityCreated reads it
     * back and uses it without a null check, so the fragment should be built here.
     */
    public static DeleteMemberFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);
        DeleteMemberFragment fragment = new DeleteMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 请求服务器删除选中的群成员
     */
    private void deleteGroupMembers(){
        // The progress dialog stays up until one of the callbacks below dismisses it, either on
        // the failure branch here or in realDeleteGroupMembers.
        showProgressDialog(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_deleting));
        IMPlusConversationService imPlusConversationService = IMPlusClient.getService(IMPlusConversationService.class);
        // The selected ids go first to the conversation service's addMembers; removal from the
        // group happens only if this call reports SUCCESS.
        imPlusConversationService.addMembers(conversation, conversation.getSessionId(), selectMembers, new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, @Nullable Object result, @Nullable String message) {
                // On success no UI work is done here; realDeleteGroupMembers later dismisses the
                // dialog and reports the result.
                if (code == StatusCode.SUCCESS){
                    realDeleteGroupMembers();
                }else {
                    // The failure toast and dialog dismissal are posted to the UI thread because
                    // the callback's thread is not fixed by this code.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete_failed),R.drawable.implus_fail_emoji);
                        }
                    });

                }
            }
        });
    }


    /**
     * Headers come from sectionList by adapter position, so the decoration only gives correct
     * titles while sectionList and the adapter hold the same sorted list.
     */
    private void initDecoration(RecyclerView rvMembers){
        rvMembers.addItemDecoration(SectionDecoration.Builder.init(new SectionDecoration.GroupListener() {
            @Override
            public String getGroupName(int position) {
                // Negative or out-of-range positions yield null, for example any position while
                // sectionList is still empty before the first load finishes.
                if (position < 0){
                    return null;
                }
                if (sectionList.size() > position){
                    return sectionList.get(position);
                }else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int position) {
                if (position < 0){
                    return null;
                }
                if (sectionList.size() > position) {
                    // A fresh header layout is inflated per call and only its TextView is
                    // returned; the header height is fixed at 40dp by the builder below.
                    View headerView = getLayoutInflater().inflate(R.layout.implus_recycle_item_decoration, null, false);
                    TextView tv = FindViewUtils.findView(headerView, R.id.tv_decoration);
                    tv.setText(sectionList.get(position));
                    return tv;
                }else {
                    return null;
                }
            }
        }).setGroupHeight(DensityUtils.dp2px(getContext(), 40)).build());

    }

    /**
     * Inflates the confirm button into the inherited menuView; it starts disabled until onChanged
     * sees a non-empty selection.
     */
    private void initMenuItem(){
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_group_members,menuView);
        // Looked up through getView(), so this must run after onCreateView, which is why
        // onActivityCreated calls it.
        deleteConfirmView = $(getView(),R.id.tv_confirm);
        deleteConfirmView.setEnabled(false);
        deleteConfirmView.setOnClickListener(this);

    }
    /**
     * The query runs on a background thread and every result path posts back to the UI thread
     * before touching views or the adapter.
     */
    private void loadGroupMembers(){
        showLoadingLayoutLoading();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusContactService imPlusContactService = IMPlusClient.getService(IMPlusContactService.class);
                imPlusContactService.queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode code, List<GroupMember> members, String message) {
                        // A failed call, a null list and an empty list all end in the same no-data
                        // layout.
                        if(code == StatusCode.SUCCESS && (members != null && members.size() > 0)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLayout();
                                    // Sorting must come before setSectionList so that header
                                    // titles line up by index with the members the adapter shows.
                                    List<GroupMember> filterColleagueGroupMembers = sortByIdentity(members);
                                    //判断身份决定展示的Section
                                    setSectionList(filterColleagueGroupMembers);
                                    memberAdapter.updateMembers(filterColleagueGroupMembers);
                                }
                            });
                        }else {
                            // The loading layout is hidden first and the no-data state shown in
                            // its place.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLayout();
                                    showLoadingLayoutNoData();
                                }
                            });
                        }
                    }
                });
            }
        });
    }



    /**
     * Removes the selected members from the group identified by the conversation's partner id; the
     * progress dialog is dismissed for every result code.
     */
    private void realDeleteGroupMembers(){
        IMPlusContactService imPlusContactService = IMPlusClient.getService(IMPlusContactService.class);
        imPlusContactService.removeGroupMembers(conversation.getPartnerId(), selectMembers, new ResultCallBack<Object>() {
            @Override
            public void onResult(StatusCode code, Object result, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // On a failure code the dialog is dismissed with no toast; on success the
                        // event lets other screens know that members were deleted before this
                        // fragment closes.
                        if (code == StatusCode.SUCCESS){
                            ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete_success),R.drawable.implus_success_icon);
                            //发布事件:踢成员
                            EventBusManager.postEvent(new MemberOperationEvent(MemberOperationEvent.Operation.DELETE));
                            dismissSelf();
                        }

                    }
                });
            }
        });

    }

    /**
     * Maps each member to a section title in list order; vendor agents, customers and robots get
     * their own titles and everything else shares the "other" title.
     */
    private void setSectionList(List<GroupMember> list){
        sectionList.clear();
        for (GroupMember member:list){
            if (GroupMembersUtils.isVendorAgent(member)){
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_customer_service));//以section的index为标识符,此处设置section展示的title
            }else if (GroupMembersUtils.isCustomer(member)){
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_visitor));
            }else if (GroupMembersUtils.isRobot(member)){
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_rebot));
            }else {
                sectionList.add(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_other));
            }
        }
    }





    /**
     * Builds a confirm dialog with delete and cancel buttons and the conversation title as its
     * text; only the positive button has a callback, which runs deleteGroupMembers.
     */
    private void showDeleteMemberDialog(){
        //Builder模式创建对话框
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE,"bbb");
        builder.setPostiveText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete)).setNegativeText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_cancel));
        builder.setDialogContext(conversation.getTitle());//对话框内容
        builder.setDialogTitle(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete_confirm)).setBackable(true).setSpaceable(true).setHasTitle(true);

        DialogModel model = builder.creat();
        DialogCallBackContainer containers = new DialogCallBackContainer();
        DialogHandleEvent positiveEvent = new DialogHandleEvent() {
            @Override
            public void callBack() {
                deleteGroupMembers();
            }
        };
        containers.positiveClickCallBack = positiveEvent;
        // The dialog is shown with this fragment passed to DialogManager as an argument.
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(),model,containers,DeleteMemberFragment.this,null);

    }

    /**
     * 按身份排序：主客服、普通客服、游客、机器人、其他
     * @param list
     */
    private List<GroupMember> sortByIdentity(List<GroupMember> list){
        // Builds the order with one pass per identity: master agents, ordinary agents, customers,
        // robots, then the rest; for input [robot R, customer C, master M] the result is [M, C,
        // R].
        List<GroupMember> sortList = new ArrayList<>();
        //主客服
        for (GroupMember member:list){
            if (GroupMembersUtils.isMasterVendorAgent(member)){
                sortList.add(member);
            }
        }
        //普通客服
        for (GroupMember member:list){
            if (GroupMembersUtils.isOrdinaryVendorAgent(member)){
                sortList.add(member);
            }
        }

        //游客
        for (GroupMember member:list){
            if (GroupMembersUtils.isCustomer(member)){
                sortList.add(member);
            }
        }
        //机器人
        for (GroupMember member:list){
            if (GroupMembersUtils.isRobot(member)){
                sortList.add(member);
            }
        }
        //其他
        for (GroupMember member:list){
            // The final pass adds any member not placed by the earlier passes, using contains and
            // so equals, keeping their original relative order.
            if (!sortList.contains(member)){
                sortList.add(member);
            }
        }


        return sortList;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_group_members, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is assumed non-null here, which holds when the fragment was created through
        // newInstance.
        conversation = bundle.getParcelable("CONVERSATION");
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete_members), true);
        // The confirm button must exist before the adapter is attached, since onChanged writes to
        // deleteConfirmView.
        initMenuItem();
        RecyclerView rvMembers = $(getView(), R.id.rv_members);
        LinearLayout bottomLayout = $(getView(), R.id.ll_bottom_container);

        initLoadingLayout(R.id.ll_loading);

        bottomLayout.setVisibility(View.GONE);

        // The adapter is created and attached before loadGroupMembers, whose UI-thread callback
        // calls memberAdapter.updateMembers.
        memberAdapter = new GroupMemberAdapter();
        memberAdapter.setShowIdentityTipView(true);
        rvMembers.setLayoutManager(new LinearLayoutManager(getContext()));
        //按成员身份分组显示Section标题
        initDecoration(rvMembers);
        // Multi-select mode means onChanged receives the full list of selected ids after each
        // change.
        memberAdapter.setSelectChangedListener(this);
        memberAdapter.setSelectMode(GroupMemberAdapter.SelectMode.MULTI);
        rvMembers.setAdapter(memberAdapter);

        loadGroupMembers();

    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The confirm button calls deleteGroupMembers directly, without the confirmation dialog.
        if (viewId == R.id.tv_confirm){
            deleteGroupMembers();
        }
    }


    @Override
    public void onChanged(List<String> selectedMembers) {
        // The reference is kept as given, even when null or empty, so later calls see the
        // adapter's latest selection.
        this.selectMembers = selectedMembers;
        // With three members selected the button is enabled and reads the localized "OK" text
        // followed by "(3)"; with none it is disabled and shows the plain label.
        if (selectedMembers != null && selectedMembers.size() > 0){
            deleteConfirmView.setEnabled(true);
            deleteConfirmView.setText(
                    SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ok) + "(" + selectedMembers.size()+")"
            );
        }else {
            deleteConfirmView.setEnabled(false);
            deleteConfirmView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_ok));
        }
    }
}
