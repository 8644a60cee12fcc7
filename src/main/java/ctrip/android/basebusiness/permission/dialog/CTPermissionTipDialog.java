/*
 * Shows a transparent, non-modal strip pinned just below the status bar, with one row for each
 * permission tip in the list of CTPermissionTipInfoMode values given at construction. onCreate
 * runs every step in a fixed order. It drops the title feature before the base onCreate, sets the
 * cutout mode and inflates the root layout. It then fills the layout through initView and
 * addTipsItemView, and finally reshapes the window in initWindow. Because the window is neither
 * focusable nor touch-modal, touches outside it go to the windows behind it.
 */
package ctrip.android.basebusiness.permission.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.foundation.util.DeviceUtil;

import java.lang.reflect.Field;
import java.util.List;

public class CTPermissionTipDialog extends AlertDialog{

    /**
     * Tip entries to render; when null or empty, only the padded root layout is shown.
     */
    private List<CTPermissionTipInfoMode> permissionTipInfoModeList;
    private Context mContext;

    private LinearLayout rootLayout;

    public CTPermissionTipDialog(Context context, List<CTPermissionTipInfoMode> permissionTipInfoModeList) {
        super(context);
        this.mContext = context;
        this.permissionTipInfoModeList = permissionTipInfoModeList;
    }

    /**
     * Inflates one tip row against parent with attachToRoot false, so the parent supplies layout
     * params but the caller must add the returned view itself, as initView does; title, body and
     * icon come straight from the mode.
     */
    private View addTipsItemView(CTPermissionTipInfoMode mode, ViewGroup parent){
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_ctrip_permission_tip_item, parent, false);

        TextView titleTV = view.findViewById(R.id.common_ctrip_permission_tip_title);
        TextView contentTV = view.findViewById(R.id.common_ctrip_permission_tip_body);
        ImageView contentIV = view.findViewById(R.id.common_ctrip_permission_tip_icon);

        titleTV.setText(mode.getTitle());
        contentTV.setText(mode.getContent());
        contentIV.setImageResource(mode.getIconRes());

        return view;
    }

    /**
     * Lets the decor view lay out behind the status bar and hide it, and clears the decor padding
     * so the content starts at the window edge; skipped below KitKat or when there is no window.
     */
    private void fullScreenImmersive(Window window) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setPadding(0, 0, 0, 0);
        }
    }

    private void initView(){
        rootLayout = findViewById(R.id.common_ctrip_permission_tip_dialog_root);
        // 10 dp converted to pixels is used as left and top padding only; right and bottom stay 0.
        int detal = DeviceUtil.getPixelFromDip(10);
        rootLayout.setPadding(detal, detal, 0, 0);
        if(permissionTipInfoModeList != null && !permissionTipInfoModeList.isEmpty()){

            for(int i = 0; i < permissionTipInfoModeList.size(); i++){
                CTPermissionTipInfoMode mode = permissionTipInfoModeList.get(i);
                // Null entries and INVALID types are skipped, so the row count can be lower than
                // the list size.
                if(mode == null || mode.getPermissionType() == CTPermissionTipInfoMode.PermissionTypeEnum.INVALID){
                    continue;
                }

                rootLayout.addView(addTipsItemView(mode, rootLayout));
            }
        }
    }

    private void initWindow(Window window){
        if(window == null){
            return;
        }

        fullScreenImmersive(window);


        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Assigns the flags rather than adding to them: the dialog never takes focus, and touches
        // outside its bounds go to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.dimAmount = 0;
        layoutParams.x = 0;
        // Gravity TOP with a y offset equal to the status bar height places the strip directly
        // under the status bar, full width and as tall as its rows; dimAmount 0 leaves the screen
        // behind it undimmed.
        layoutParams.y = CtripStatusBarUtil.getStatusBarHeight(mContext);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.permission_tip_dialog_sytle);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * On Android P and later sets layoutInDisplayCutoutMode to 1 by reflection and re-applies the
     * attributes; any reflection failure is swallowed and the mode stays as it was.
     */
    private void setLayoutInDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            Class<?> cls = lp.getClass();
            try {
                Field field = cls.getDeclaredField("layoutInDisplayCutoutMode");
                field.setAccessible(true);
                field.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void dismiss(){
        try{
            super.dismiss();
        } catch (Throwable t){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        if(window != null){
            // requestFeature must run before any content is set, which is why it comes ahead of
            // super.onCreate and setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        setLayoutInDisplayCutoutMode(window);
        setContentView(R.layout.common_ctrip_permission_tip_dialog);

        // initView needs the content view to be set first, because it looks up the root layout
        // with findViewById.
        initView();

        initWindow(window);

        setCanceledOnTouchOutside(true);
    }



}
