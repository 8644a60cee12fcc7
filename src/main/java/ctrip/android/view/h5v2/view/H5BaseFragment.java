/*
 * Base fragment for hosted web pages that adds debug tooling and filters dialog button events.
 * addDebugTool must run after contentV is set, because it finds its views there. It enables
 * WebView remote debugging when logging flags allow it and, under the xlg flag, shows an on-screen
 * console fed by event-center log events, plus a draggable settings button. A tap on that button
 * opens a menu that opens a test screen, reloads mWebView, shows or copies loadURL, shows page
 * info, deletes a debug file or finishes the activity. onDestroy nulls mHandler and unregisters
 * the console listener. Dialog button clicks reach mDialogFragmentEventHandler only for a fixed
 * set of tags.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.R;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class H5BaseFragment extends Fragment implements CtripHandleDialogFragmentEventBase
{
    protected Activity currentActivity;
    /**
     * Page address shown and copied by the debug menu; while it is empty, showPageInfoDialog
     * returns at once.
     */
    protected String loadURL = "";
    protected View contentV;
    TextView mSetBtn;
    /**
     * Main-looper handler used to show the async location.href result; onDestroy sets it to null,
     * so results that arrive later are dropped.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    public H5WebView mWebView = null;
    /**
     * Receives dialog button events that pass the tag filters below; when null, those events are
     * dropped.
     */
    protected CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler;

    private void deleteDebugMarkFile()
    {
        // Storage is touched only while external storage is mounted; the file named d.x in
        // FileUtil's external dir is removed if it exists.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // default cache location
            String try_cacheDir = FileUtil.getExternalDir().getAbsolutePath() + "/";
            File file = new File(try_cacheDir, "d.x");
            if (file.exists())
                file.delete();
        }
    }

    private void initH5DebugView()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;
        // The drag area runs from 0 to the screen width and from 0 to the screen height less 150
        // pixels; for example, a height of 1920 gives a bottom limit of 1770.
        final int maxHeight = dm.heightPixels - 150;

        mSetBtn = (TextView) contentV.findViewById(R.id.setting);
        mSetBtn.setVisibility(View.VISIBLE);
        mSetBtn.setOnTouchListener(new View.OnTouchListener()
        {
            private float org_x;
            private float org_y;
            // lastX and lastY hold the previous event for step-by-step drag deltas, while org_x
            // and org_y keep the press point for tap detection on release.
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        org_x = event.getRawX();
                        org_y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The view moves by the raw-screen delta since the last event, then each
                        // edge is clamped while width and height are kept; for example, left 10
                        // with dx -30 gives -20, which is clamped to 0, with right set to the view
                        // width.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + dx;
                        int bottom = v.getBottom() + dy;
                        int right = v.getRight() + dx;
                        int top = v.getTop() + dy;
                        if (left < 0)
                        {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (top < 0)
                        {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (right > maxWidth)
                        {
                            right = maxWidth;
                            left = maxWidth - v.getWidth();
                        }
                        if (bottom > maxHeight)
                        {
                            bottom = maxHeight;
                            top = maxHeight - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        // Updating the last position after each move keeps the deltas incremental
                        // rather than measured from the press point.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The tap test needs under 5 px on both axes; a press at (100,100)
                        // released at (103,98) opens the menu, while a drag of 5 px or more does
                        // not.
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // a release close to the press point counts as a tap
                        if (Math.abs(x - org_x) < 5.0F && Math.abs(y - org_y) < 5.0F)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            List<String> itemList = new ArrayList<>();
                            itemList.add("设置");
                            itemList.add("刷新");
                            itemList.add("页面增量信息");
                            itemList.add("获取页面URL");
                            // This item is added only outside the test environment, so the number
                            // and positions of the items depend on Env.
                            if (!Env.isTestEnv())
                                itemList.add("关闭生产模式debug功能");
                            itemList.add("返回");
                            CharSequence[] items = itemList.toArray(new String[itemList.size()]);
                            builder.setItems(items, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // which is the position of the tapped entry in the items array
                                    // built above.
                                    switch (which)
                                    {
                                        case 0:
                                            // Opens the activity class supplied by the hybrid
                                            // business config.
                                            Intent intent = new Intent(currentActivity.getApplicationContext(), HybridConfigV2.getHybridBusinessConfig().getH5TestClazz());
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            if (mWebView != null)
                                                mWebView.reload();
                                            break;
                                        case 2:
                                            showPageInfoDialog();
                                            break;
                                        case 3:
                                            showPageUrl();
                                            break;
                                        case 4:
                                            deleteDebugMarkFile();
                                            break;
                                        case 5:
                                            currentActivity.finish();
                                            break;
                                    }
                                }
                            });

                            builder.show();
                        }
                        break;
                }
                // Returning true consumes every touch, so the view's own click handling never runs
                // and the menu opens only from ACTION_UP.
                return true;
            }
        });
    }

    private void showPageUrl()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);
        alertDialog.setMessage(loadURL);
        alertDialog.setTitle("页面URL");
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.setPositiveButton("CopyURL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The clipboard is taken from the app-wide context; a null service skips the copy,
                // but the dialog is still dismissed.
                ClipboardManager clipboard = (ClipboardManager)
                        FoundationContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    clipboard.setText(loadURL);
                }
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private void showPageInfoDialog()
    {
        if (StringUtil.emptyOrNull(loadURL))
            return;

        // URLs starting with http (https included) show the live location.href read from the page;
        // any other URL goes to PackageUtil's package info view.
        if (loadURL.startsWith("http"))
        {
            mWebView.getLoadJsHolder().asyncExcuteJS("location.href", new JavaScriptExecuteResultListener()
            {
                @Override
                public void onResult(final String retString)
                {
                    // The result is shown by posting to the main-looper handler, and mHandler is
                    // read into a local once; after onDestroy has nulled it, the result is
                    // dropped.
                    Handler handler = mHandler;
                    if (handler == null)
                        return;
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);
                            alertDialog.setMessage("直连页面:" + retString);
                            alertDialog.setTitle("页面信息");
                            alertDialog.setNegativeButton("Cancel", null);
                            alertDialog.create().show();
                        }
                    });
                }
            });
        }
        else
        {
            PackageUtil.showPackageInfoForURL(currentActivity, loadURL);
        }
    }

    protected void addDebugTool()
    {
        // Remote WebView debugging needs API 19 or higher and is switched on for every WebView in
        // the process when either logging flag is on.
        if (LogUtil.xlgEnabled() || LogUtil.toastLgEnable())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (LogUtil.xlgEnabled())
        {
            // Loads the stored H5DebugLocal setting, keeping the current value as the default when
            // nothing is stored.
            PackageUtil.kIs_Debug_Local = CTKVStorage.getInstance().getBoolean("H5SettingConfig", "H5DebugLocal", PackageUtil.kIs_Debug_Local);
            View consoleLayout = contentV.findViewById(R.id.consoleLayout);
            consoleLayout.setVisibility(View.VISIBLE);
            View consoleTextLayout = consoleLayout.findViewById(R.id.message);
            consoleText = (TextView) consoleTextLayout;
            consoleText.setMovementMethod(ScrollingMovementMethod.getInstance());
            View click = contentV.findViewById(R.id.click);
            click.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Hiding the console also clears its text, so reopening it starts empty.
                    if (consoleText.getVisibility() == View.GONE)
                    {
                        consoleText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        consoleText.setVisibility(View.GONE);
                        consoleText.setText("");
                    }
                }
            });
            // The same tag serves as event code and listener id; onDestroy unregisters it with the
            // same pair.
            CtripEventCenter.getInstance().register(H5ConsoleUtils.Event_Tag, H5ConsoleUtils.Event_Tag, new CtripEventCenter.OnInvokeResponseCallback()
            {
                @Override
                public void invokeResponseCallback(String eventCode, JSONObject object)
                {
                    try
                    {
                        // object.get throws JSONException when the log key is absent; it is caught
                        // and printed, so such an event leaves the console unchanged, and an empty
                        // log is not appended.
                        String log = object.get(H5ConsoleUtils.Event_log).toString();
                        if (!StringUtil.emptyOrNull(log))
                        {
                            consoleText.append(log);
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // The draggable settings button is set up only under xlg, after the console.
            initH5DebugView();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // With the handler nulled, pending location.href callbacks return without showing a
        // dialog.
        if (mHandler != null)
            mHandler = null;

        CtripEventCenter.getInstance().unregister(H5ConsoleUtils.Event_Tag, H5ConsoleUtils.Event_Tag);
    }

    TextView consoleText; // for h5 debug

    public TextView getConsoleText()
    {
        return consoleText;
    }

    @Override
    public void onNegtiveBtnClick(String eventTag)
    {
        if (!StringUtil.emptyOrNull(eventTag))
        {
            // Tags match case-insensitively, and empty or null tags are ignored; only these four
            // tags are forwarded for negative clicks.
            if (eventTag.equalsIgnoreCase("H5UtilPlugin_go_weixin") || eventTag.equalsIgnoreCase("FORCE_UPDATE_TAG") || eventTag
                    .equalsIgnoreCase("update_version_dialog") || eventTag.equalsIgnoreCase("PDF_error_go_systembrowse"))
            {
                if (mDialogFragmentEventHandler != null)
                    mDialogFragmentEventHandler.onNegtiveBtnClick(eventTag);
            }
        }
    }

    @Override
    public void onPositiveBtnClick(String eventTag)
    {
        if (!StringUtil.emptyOrNull(eventTag))
        {
            // Positive clicks forward these six tags, plus md5_check_fail below, to the same
            // handler; any other tag is ignored.
            if (eventTag.equalsIgnoreCase("update_version_dialog") || eventTag.equalsIgnoreCase("H5UtilPlugin_go_weixin") || eventTag
                    .equalsIgnoreCase("PDF_error_go_systembrowse") || eventTag.equalsIgnoreCase("H5UtilPlugin_NetWork_Unconnect") || eventTag
                    .equalsIgnoreCase("FORCE_UPDATE_TAG") || eventTag.equalsIgnoreCase("NEW_VERSION_ZERO_TAG"))
            {
                if (mDialogFragmentEventHandler != null)
                    mDialogFragmentEventHandler.onPositiveBtnClick(eventTag);
            }
            else if (eventTag.equalsIgnoreCase("md5_check_fail"))
            {
                if (mDialogFragmentEventHandler != null)
                    mDialogFragmentEventHandler.onPositiveBtnClick(eventTag);
            }
        }
    }
}
