/*
 * Tracks request tokens per business module and delivers a pending business exchange model after
 * the fragment resumes and any enter animation ends. cancelOtherSession keeps the newest token for
 * each module in serverMap and marks the replaced token cancelled. onDestroy detaches the data
 * threads named in tokenList. When mCtripBussinessExchangeModel is set, either onResume or the end
 * of the enter animation gives it the interfaces from getServerInterfaces, passes it to
 * getTargetNow and then clears it, so the model is consumed once. waitForAnimation decides which
 * of those two paths does the delivery.
 */
package ctrip.base.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.DataReadThread;
import ctrip.android.basebusiness.sotp.ThreadPool;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CtripServiceFragment extends CtripBaseFragment
{
    /**
     * 业务模块请求缓存
     */
    public ArrayList<String> tokenList = new ArrayList<String>();
    /**
     * Latest thread token per module id, maintained by cancelOtherSession.
     */
    protected HashMap<String, String> serverMap = new HashMap<String, String>();

    /**
     * True from the creation of an enter animation until that animation ends; while it is set,
     * onResume leaves the pending exchange model for the animation-end handler.
     */
    protected boolean waitForAnimation = false;
    /**
     * 为每次业务模块请求设置不同的token
     * 如果已经存在，就将老的访问请求cancel掉
     * 先判断serverMap中，是否有同一个业务模块的threadToken，如果不为空，先将其置为cancel
     * @param serverId 不同的业务模块
     * @param threadToken 可以唯一标识一次请求
     */
    public void cancelOtherSession(String serverId, String threadToken)
    {
        // Example: calling with ("s1","t1") and then ("s1","t2") marks t1 cancelled and leaves t2
        // stored; the first call for a module finds no old token and only stores.
        String oldToken = serverMap.get(serverId);
        if(!StringUtil.emptyOrNull(oldToken))
            ThreadStateManager.setThreadState(oldToken, ThreadStateEnum.cancel);
        serverMap.put(serverId, threadToken);
    }

    /**
     * 根据class name跳转到指定的Activity
     *
     * @param className 需要显示的activity的类名
     * */
    public void excuteActivity(String className)
    {
        try
        {
            Intent intent = new Intent(FoundationContextHolder.context, Class.forName(className));
            // A negative request code means no result comes back to onActivityResult; class lookup
            // failures and start failures are both logged and swallowed.
            startActivityForResult(intent, -1);
        }
        catch (Exception e)
        {
            LogUtil.e(""+e);
        }
    }

    /********* 业务接口       *************/

    /**
     * 业务接口
     *
     * @param tokenString 业务模块的唯一标识
     * @return 模块请求列表
     */
    public ArrayList<BaseServerInterface> getServerInterfaces(String tokenString)
    {
        // By default this returns an empty list, which onResume treats as nothing to deliver;
        // subclasses return the interfaces for the given token, which is "" when the model has no
        // result.
        return new ArrayList<BaseServerInterface>();
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			// A host that is not a CtripBaseActivity throws ClassCastException here; it is logged
			// and mCtripBaseActivity keeps its previous value.
			mCtripBaseActivity = (CtripBaseActivity)getActivity();
		}
		catch (Exception e)
		{
			LogUtil.e("not instance of CtripBaseActivity*****" + e);
		}
	}

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (animation != null){
            if (enter){
                // Set before the animation runs, so an onResume that arrives before the animation
                // ends leaves delivery to onAnimationEnd.
                waitForAnimation = true;
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(mCtripBussinessExchangeModel != null){
                            // Unlike onResume, this path does not check the returned list for
                            // empty.
                            SenderResultModel resultModel = mCtripBussinessExchangeModel.getResultModel();
                            String token = (resultModel == null) ? "" : resultModel.getToken();
                            ArrayList<BaseServerInterface> service = getServerInterfaces(token);
                            mCtripBussinessExchangeModel.addServerInterfaces(service);
                            BaseUIConfig.getBaseUIBusinessConfig().getTargetNow(mCtripBussinessExchangeModel,CtripServiceFragment.this,mCtripBaseActivity);
                            // Cleared after delivery so onResume does not deliver the same model a
                            // second time.
                            mCtripBussinessExchangeModel = null;
                        }
                        // Reset even when no model was pending, so later onResume calls deliver
                        // directly.
                        waitForAnimation = false;
                    }
                });
            } else{
                // Exit animations run without a listener, so they never trigger delivery.
                animation.setAnimationListener(null);
            }
        }

        return animation;
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Iterates a copy, so tokenList can change while threads are being detached without
		// breaking the loop.
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.addAll(tokenList);
		for (String token : tmp)
		{
			DataReadThread thread = ThreadPool.getInstance().findDataThread(token);
			// Tokens with no live thread in ThreadPool are skipped; for each remaining thread the
			// handler is cleared and setWait(false) is called.
			if(thread==null)continue;
			thread.setHandler(null);
			thread.setWait(false);
		}
	}

    @Override
    public void onResume(){
        Tick.start("CtripServiceFragment_onResume");
        super.onResume();
        if (!waitForAnimation && mCtripBussinessExchangeModel != null){
            SenderResultModel mSenderResultModel = mCtripBussinessExchangeModel.getResultModel();
            String token = (mSenderResultModel == null) ? "" : mSenderResultModel.getToken();
            ArrayList<BaseServerInterface> tmp = getServerInterfaces(token);
            // A null or empty list leaves the model pending, so a later onResume can try again.
            if(tmp != null && !tmp.isEmpty()){
                mCtripBussinessExchangeModel.addServerInterfaces(tmp);
                BaseUIConfig.getBaseUIBusinessConfig().getTargetNow(mCtripBussinessExchangeModel,CtripServiceFragment.this,mCtripBaseActivity);
                mCtripBussinessExchangeModel=null;
            }
        }
        Tick.end();
    }
}
