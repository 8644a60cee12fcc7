/*
 * A search bar that inflates a layout with a back icon, a text field, a search icon and a
 * right-hand icon, and passes their events on to optional listeners held in fields. Typing goes
 * through one internal text watcher that first updates the right icon's visibility and then
 * forwards each phase to the caller's watcher. The keyboard's search action hands the current text
 * to the search callback. Tapping the right icon empties the field before the caller's listener
 * runs. Listeners may be set or replaced at any time, since each handler reads its field when the
 * event fires.
 */
package ctrip.android.basebusiness.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;

public class CtripSearchView extends LinearLayout {
    //back image view
    private IconFontView backView;
    //edittext
    private EditText searchEditText;
    //search
    private IconFontView searchImg;
    //clear
    private IconFontView clearImg;
    //right type:0 clear text button;otherwise option, always shown
    private int rightImgType = 0;
    //back click listener
    private OnClickListener backImgClickListener;
    //clear click
    private OnClickListener clearImgClickListener;
    //text watcher forwarded from the edittext
    private TextWatcher searchTextWatcherListener;
    //search click listener
    private SearchClickCallback searchClickListener;

    public CtripSearchView(Context context) {
        this(context, null);
    }

    public CtripSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must finish here before any setter runs, since every setter uses the child
        // views looked up in initView.
        initView();
    }

    private void initView() {
        // Attaching to this layout (third argument true) returns this same LinearLayout, so the
        // lookups below search its inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_ctrip_search_view, this, true);
        backView = (IconFontView) view.findViewById(R.id.search_back);
        searchEditText = (EditText) view.findViewById(R.id.search_edittext);
        searchImg = (IconFontView) view.findViewById(R.id.search_img);
        clearImg = (IconFontView) view.findViewById(R.id.search_clear_img);

        //back View listener
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after construction still
                // takes effect; with none set the tap does nothing.
                if (backImgClickListener != null) {
                    backImgClickListener.onClick(v);
                }
            }
        });
        //clear View listener
        clearImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEditText != null) {
                    // Clearing the text fires afterTextChanged, which hides the icon for type 0
                    // before the caller's listener below sees the click.
                    searchEditText.setText("");
                }
                if (clearImgClickListener != null) {
                    clearImgClickListener.onClick(v);
                }
            }
        });
        // The icon starts hidden because the field starts empty and the visibility check only runs
        // after a text change.
        clearImg.setVisibility(View.GONE);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is the IME search action, so only the keyboard's search key sends the current
                // text; other actions are ignored.
                if (3 == actionId && searchClickListener != null) {
                    searchClickListener.searchClick(searchEditText.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchTextWatcherListener != null) {
                    searchTextWatcherListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (searchTextWatcherListener != null) {
                    searchTextWatcherListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility is updated before forwarding, so the caller's watcher sees the icon
                // already in its new state.
                showClearImageOrOptionImage(s);
                if (searchTextWatcherListener != null) {
                    searchTextWatcherListener.afterTextChanged(s);
                }
            }
        });
    }
    
    /**
     * Example: text "ab" shows the icon; empty or null text shows it only when rightImgType is
     * non-zero, and otherwise hides it.
     */
    private void showClearImageOrOptionImage(Editable s) {
        if (s != null && !StringUtil.emptyOrNull(s.toString())) {
            clearImg.setVisibility(View.VISIBLE);
        } else {
            if (rightImgType != 0) {
                clearImg.setVisibility(View.VISIBLE);
            } else {
                clearImg.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * get search text
     * @return
     */
    public String getSearchText() {
        return searchEditText.getText().toString();
    }

    /**
     * back image view listener
     * @param backImgClickListener
     */
    public void setBackImgClickListener(OnClickListener backImgClickListener) {
        this.backImgClickListener = backImgClickListener;
    }

    /**
     * search click listener 
     * @param searchClickListener
     */
    public void setSearchClickListener(SearchClickCallback searchClickListener) {
        this.searchClickListener = searchClickListener;
    }
    
    /**
     * right image view listener
     * @param clearImgClickListener
     */
    public void setSearchRightImgClickListener(OnClickListener clearImgClickListener) {
        this.clearImgClickListener = clearImgClickListener;
    }
    
    /**
     * set search right image icon font
     * @param family
     * @param code
     */
    public void setSearchRightImgIconFontCode(int family, String code) {
        clearImg.setFamily(family);
        // The family is always applied, but a null or empty code keeps the glyph already shown.
        if (!TextUtils.isEmpty(code)) {
            clearImg.setCode(code);
        }
    }
    
    /**
     * set search right image color
     * @param colorId
     */
    public void setSearchRightImgIconFontColor(int colorId) {
        clearImg.setTextColor(colorId);
    }
    
    /**
     * set search edittext hint
     * @param text
     */
    public void setSearchTextHint(String text) {
        searchEditText.setHint(text);
    }
    
    public void setSearchTextWatcherListener(TextWatcher watcher) {
        this.searchTextWatcherListener = watcher;
    }

    public interface SearchClickCallback {
        /**
         * Receives the field's full text at the moment the search key is pressed, which may be
         * empty.
         */
        public void searchClick(String text);
    }

}
