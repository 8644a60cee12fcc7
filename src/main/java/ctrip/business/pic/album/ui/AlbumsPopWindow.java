/*
 * A full-size LinearLayout overlay that lists albums and reports the chosen one through a
 * caller-supplied AdapterView.OnItemSelectedListener. Nothing is shown until init inflates the
 * album layout, wires the list adapter and both click handlers, and adds the inflated view to this
 * layout; isInit reports whether that has run. Both click paths hide the overlay by setting this
 * view to GONE.
 */
package ctrip.business.pic.album.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.ui.adapter.AlbumPopAdapter;

import java.util.LinkedList;

/**
 * 普通的相册选择弹出
 */

public class AlbumsPopWindow extends LinearLayout {
    private static final String TAG = "AlbumsPopWindow";

    private View mMenuView;

    private ListView pic_select_album_recycler;

    private AlbumPopAdapter mAlbumAdapter;

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    private boolean isInit;

    public AlbumsPopWindow(Context context) {
        super(context);
    }

    public AlbumsPopWindow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumsPopWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void dismissPopupWindow() {
        setVisibility(GONE);
    }


    /**
     * Each call inflates and adds another copy of the layout, which is what isInit lets callers
     * check. The listener is read at click time, so setOnItemSelectedListener works whether it is
     * called before or after init.
     */
    public void init(LinkedList<AlbumInfo> albumInfos) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = layoutInflater.inflate(R.layout.common_select_album, null);
        pic_select_album_recycler = mMenuView.findViewById(R.id.pic_select_album_recycler);
        mAlbumAdapter = new AlbumPopAdapter(getContext(), albumInfos);
        pic_select_album_recycler.setAdapter(mAlbumAdapter);

        pic_select_album_recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An album click is forwarded and hides the window only when a listener is set;
                // without a listener, the click does nothing.
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(adapterView, view, i, l);
                    dismissPopupWindow();
                }
            }
        });

        /*
         *  我的相册点击时, 区域
         * */
        mMenuView.findViewById(R.id.pic_select_album_layout).setOnClickListener(new OnClickListener() {
            // A tap on the header area hides the window first, then calls onNothingSelected with a
            // null parent.
            public void onClick(View v) {
                dismissPopupWindow();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onNothingSelected(null);
                }
            }
        });


        addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }


    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }


}
