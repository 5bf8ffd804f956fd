/*
 * A title bar built on RelativeLayout: a centered title, image or text buttons at the left and
 * right edges, an optional tip view, and an optional drop-down list of choices. The drop-down
 * needs setTitleTextWithSpinner first, which makes the title and an empty RadioGroup;
 * addItemToSpinnerList then fills that group. Tapping the title wraps the group in a scrolling
 * popup via showWindow. Checking an item updates the title, closes the popup through hideWindow
 * and passes the item's value to the SpinnerListListener.
 */
package com.hj.ibar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hj.ibar.R;
import com.hj.ibar.utils.WLog;

public class WTitleBar extends RelativeLayout{
    /**
     * Fixed view ids for the child views, so callers and layout rules can find them; both
     * right-hand button kinds share RIGHT_BUTTON_ID.
     */
    final public static int LEFT_BUTTON_ID = -1001;
    final public static int RIGHT_BUTTON_ID = -1002;
    final public static int MID_TEXTVIEW_ID = -1003;
    final public static int MID_RIGHT_BUTTON_ID = -1004;
    private final String TAG = "WTitle";
    private TextView mTitleText;
    private ImageView mLeftButton;
    private ImageView mRightButton;
    private TextView mRightButtonWithText;
    private ImageView mMidAndRightButton;
    private View mRightTipView = null;
    private RadioGroup spinnerListView;
    /**
     * Host activity, used to read the screen size when the spinner title is built.
     */
    private Activity wAct;
    private SpinnerListListener spinnerListListener;
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private int width;
    /**
     * Screen height in pixels, set only by setTitleTextWithSpinner; showWindow makes the popup
     * half this tall, so it stays 0 before that call.
     */
    private int height;
    /**
     * The three list-item style fields are read when each item is added, so set them before
     * calling addItemToSpinnerList; items added earlier keep the old values, and unset fields
     * default to 0.
     */
    private int listItemTextSize;
    private int listItemTextColor;
    private int listItemTextBackgroundSelector;

    public WTitleBar(Context context) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; the spinner
        // needs it to reach the window manager.
        wAct = (Activity) context;
        int p = (int)getResources().getDimension(R.dimen.title_bar_padding);
        // Only left and right padding is applied, so the children stay vertically centered over
        // the full height.
        setPadding(p, 0, p, 0);
    }

    /**
     * Null until setTitleTextWithSpinner has run.
     */
    public RadioGroup getSpinnerListView()
    {
        return this.spinnerListView;
    }

    /**
     * 设置列表项的文字颜色
     * @param listItemTextColor
     */
    public void setListItemTextColor(int listItemTextColor)
    {
        this.listItemTextColor = listItemTextColor;
    }

    /**
     * 设置列表项的文字大小
     * @param size
     */
    public void setListItemTextSize(int size)
    {
        this.listItemTextSize = size;
    }

    /**
     * 设置列表项的选择器
     * @param selector
     */
    public void setListItemTextBackgroundSelector(int selector)
    {
        this.listItemTextBackgroundSelector = selector;
    }

    public void setTitleText(int resId, int size, int color){
        if(mTitleText != null){
            // Drops the previous title view, so repeated calls replace the title rather than
            // stacking centered text views.
            this.removeView(mTitleText);
        }
        mTitleText = new TextView(getContext());
        LayoutParams lp_TitleText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_TitleText.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleText.setText(resId);
        mTitleText.setTextSize(size);
        mTitleText.setTextColor(color);
        addView(mTitleText, lp_TitleText);
    }

    public void setTitleText(int resId, int size, int color, OnClickListener ls){
        if(mTitleText != null){
            this.removeView(mTitleText);
            mTitleText = null;
        }
        if(mTitleText != null){
            this.removeView(mTitleText);
            mTitleText = null;
        }

        // The delegate builds a new TextView, so the click listener and MID_TEXTVIEW_ID must be
        // set after it, on the new instance.
        setTitleText(resId, size, color);
        mTitleText.setClickable(true);
        mTitleText.setOnClickListener(ls);
        mTitleText.setId(MID_TEXTVIEW_ID);
    }

    public void setTitleText(CharSequence str, int size, int color){
        if(mTitleText != null){
            this.removeView(mTitleText);
        }
        mTitleText = new TextView(getContext());
        LayoutParams lp_TitleText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_TitleText.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleText.setText(str);
        mTitleText.setTextSize(size);
        mTitleText.setTextColor(color);
        addView(mTitleText, lp_TitleText);
    }

    /**
     * Each call adds a new ImageView at the left edge, centered vertically, with its image
     * centered and not scaled.
     */
    public void setLeftButton(int resId, OnClickListener ls){
        mLeftButton = new ImageView(getContext());
        mLeftButton.setId(LEFT_BUTTON_ID);
        mLeftButton.setPadding(10, 5, 10, 5);
        LayoutParams lp_LeftButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_LeftButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_LeftButton.addRule(RelativeLayout.CENTER_VERTICAL);
        mLeftButton.setScaleType(ImageView.ScaleType.CENTER);
        mLeftButton.setImageResource(resId);
        mLeftButton.setOnClickListener(ls);
        addView(mLeftButton, lp_LeftButton);
    }

    /**
     * 预留可以设置其它的按钮，右侧的按钮
     * @param resId
     * @param ls
     */
    public void setMidAndRightButton(int resId, OnClickListener ls,int right)
    {
        mMidAndRightButton = new ImageView(getContext());
        mMidAndRightButton.setId(MID_RIGHT_BUTTON_ID);
        // Places the view by translation, not by layout rules; for example right = 100 gives x =
        // 100 * 3 - 50 = 250 pixels.
        mMidAndRightButton.setX(right*3-50);
        LayoutParams lp_MidAndRightButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_MidAndRightButton.addRule(RelativeLayout.ALIGN_LEFT);
        lp_MidAndRightButton.addRule(RelativeLayout.CENTER_VERTICAL);
        mMidAndRightButton.setImageResource(resId);
        mMidAndRightButton.setOnClickListener(ls);
        addView(mMidAndRightButton, lp_MidAndRightButton);
    }

    /**
     * The image and text right buttons exclude each other: either setter removes both before
     * adding its own view, so only one sits at the right edge.
     */
    public void setRightButton(int resId, OnClickListener ls){
        if(mRightButton != null){
            this.removeView(mRightButton);
            mRightButton = null;
        }
        if(mRightButtonWithText != null){
            this.removeView(mRightButtonWithText);
            mRightButtonWithText = null;
        }

        mRightButton = new ImageView(getContext());
        mRightButton.setId(RIGHT_BUTTON_ID);
        LayoutParams lp_RightButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_RightButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_RightButton.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightButton.setScaleType(ImageView.ScaleType.CENTER);
        mRightButton.setImageResource(resId);
        mRightButton.setOnClickListener(ls);
        addView(mRightButton, lp_RightButton);
    }
    /**
     * 显示左侧的按钮
     */
    public void showLeftButton(){
        if(mLeftButton != null){
            mLeftButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏左侧的按钮
     */
    public void hideLeftButton(){
        if(mLeftButton != null){
            mLeftButton.setVisibility(GONE);
        }
    }
    /**
     * 显示右侧的按钮
     */
    public void showRightButton(){
        if(mRightButtonWithText != null){
            mRightButtonWithText.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏右侧的按钮
     */
    public void hideRightButton(){
        if(mRightButtonWithText != null){
            mRightButtonWithText.setVisibility(GONE);
        }
    }
    public void setRightButtonWithText(int resId, OnClickListener ls){
        if(mRightButtonWithText != null){
            this.removeView(mRightButtonWithText);
            mRightButtonWithText = null;
        }
        if(mRightButton != null){
            this.removeView(mRightButton);
            mRightButton = null;
        }
        mRightButtonWithText = new TextView(getContext());
        mRightButtonWithText.setId(RIGHT_BUTTON_ID);
        LayoutParams lp_RightButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_RightButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_RightButton.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightButtonWithText.setGravity(Gravity.CENTER);
        mRightButtonWithText.setText(resId);
        mRightButtonWithText.setTextColor(Color.WHITE);
        // setTextSize with a single argument uses scaled pixels, as do the other title setters.
        mRightButtonWithText.setTextSize(20);
        mRightButtonWithText.setOnClickListener(ls);
        addView(mRightButtonWithText, lp_RightButton);
    }

    /**
     * Only the first view is attached; later calls do nothing until removeRightTipView clears the
     * field. The tip is pinned to the right edge, 20 pixels from the top.
     */
    public void setRightTipView(View v){
        if(mRightTipView == null){
            mRightTipView = v;
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = 20;
            addView(mRightTipView, lp);
        }
    }

    public void removeRightTipView(){
        removeView(mRightTipView);
        mRightTipView = null;
    }

    /**
     * 设置带下拉列表的标题
     * @param imgResId
     * @param size
     * @param color
     * @param ls
     */
    public void setTitleTextWithSpinner(int imgResId, int size, int color, SpinnerListListener ls){
        spinnerListListener = ls;

        // Adds a new centered title; the text stays empty until the first list item is added.
        mTitleText = new TextView(getContext());

        LayoutParams lp_TitleText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_TitleText.addRule(RelativeLayout.CENTER_IN_PARENT);

        Drawable d = getResources().getDrawable(imgResId);
        // setCompoundDrawables draws with the bounds it is given, so the arrow gets its intrinsic
        // size here, or it would not be drawn.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        mTitleText.setCompoundDrawables(null, null, d, null);
        mTitleText.setCompoundDrawablePadding(5);
        mTitleText.setTextSize(size);
        mTitleText.setTextColor(color);

        addView(mTitleText, lp_TitleText);

        // A new, empty group replaces any earlier list, so items must be added after this call.
        spinnerListView = new RadioGroup(getContext());
        spinnerListView.setPadding(10, 10, 10, 10);

        DisplayMetrics metric = new DisplayMetrics();
        wAct.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;  // 屏幕高度（像素）
        mTitleText.setOnClickListener(new OnClickListener() {
            private ScrollView scrollView;

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The popup layout and scroll view are kept across taps and cleared before reuse:
                // emptying the scroll view detaches the RadioGroup, which must have no parent
                // before it is added again, or addView throws.
                if(spinnerListView != null){
                    if(popupLayout == null){
                        popupLayout = new LinearLayout(getContext());
                    } else {
                        popupLayout.removeAllViews();
                    }
                    popupLayout.setOrientation(LinearLayout.VERTICAL);
                    ImageView iv = new ImageView(getContext());
                    // The tip image sits above the list inside the vertical popup layout.
                    iv.setImageResource(R.drawable.city_choose_tip);
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    popupLayout.addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    if(scrollView == null){
                        scrollView = new ScrollView(getContext());
                        scrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        scrollView.setVerticalScrollBarEnabled(false);
                    } else {
                        scrollView.removeAllViews();
                    }
                    scrollView.addView(spinnerListView);
                    popupLayout.addView(scrollView, lp);
                    // 在标题下方弹出列表
                    showWindow(mTitleText, popupLayout, false);
                }
            }
        });
    }

    /**
     * 显示下拉弹框
     * @param parent
     * @param view
     * @param offsetMode
     */
    public void showWindow(View parent, View view, boolean offsetMode){
        WLog.d(TAG, "parent width:" + parent.getMeasuredWidth());
        WLog.d(TAG, "view width:" + view.getMeasuredWidth());
        // In offset mode the popup is as wide as the wider of the anchor and the content; the
        // other mode uses WRAP_CONTENT. Both read measured widths.
        int popWidth = parent.getMeasuredWidth();
        // 562 为列表项的宽度，使列表相对标题居中
        int popMargin = (parent.getMeasuredWidth() - 562) / 2;
        WLog.d(TAG, "popMargin:" + popMargin);
        if(view.getMeasuredWidth() > parent.getMeasuredWidth()){
            popWidth = view.getMeasuredWidth();
        }
        if(offsetMode){
            // The popup takes focus and is half the screen height; each call makes a new
            // PopupWindow and keeps only the newest in popupWindow.
            popupWindow = new PopupWindow(view, popWidth, height / 2, true);
        } else {
            popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, height / 2, true);
        }
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, with outside touch on, a tap outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(parent, popMargin, 0);
        popupWindow.update();
    }

    /**
     * Dismisses only the newest popup from showWindow; without one it does nothing.
     */
    public void hideWindow(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    public void addItemToSpinnerList(String name, String value){
        // Adds nothing until setTitleTextWithSpinner has created the group.
        if(spinnerListView != null){
            RadioButton rb_item = new RadioButton(getContext());
            // A color-0 drawable replaces the radio circle, so the item shows only its text,
            // background selector and the divider below it.
            rb_item.setButtonDrawable(new ColorDrawable(0));
            rb_item.setText(name);
            rb_item.setTextSize(listItemTextSize);
            rb_item.setTextColor(listItemTextColor);
            rb_item.setBackgroundResource(listItemTextBackgroundSelector);
            rb_item.setGravity(Gravity.CENTER);
            Drawable d = getResources().getDrawable(R.drawable.img_city_list_line);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            rb_item.setCompoundDrawables(null, null, null, d);

            SpinnerItem item = new SpinnerItem();
            item.setKey(name);
            item.setValue(value);

            // The tag holds the display name and the value that is passed to the listener.
            rb_item.setTag(item);
            spinnerListView.addView(rb_item, new LayoutParams(562, 136));
            // The first item added becomes the title text and the checked item. Because this
            // happens before its change listener is attached, the first selection does not notify
            // the SpinnerListListener.
            if(1 == spinnerListView.getChildCount()){
                mTitleText.setText(name);
                spinnerListView.check(rb_item.getId());
                spinnerListView.setLayoutParams(new LayoutParams(562, 0));
                spinnerListView.setBackgroundResource(R.drawable.view_corner);
            }
            rb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When a new item is checked, the item losing its check also gets this
                    // callback, so both branches close the popup; only the newly checked item
                    // updates the title and notifies the listener.
                    if(isChecked){
                        SpinnerItem item = (SpinnerItem) buttonView.getTag();
                        mTitleText.setText(item.getKey());
                        hideWindow();
                        if(spinnerListListener != null){
                            spinnerListListener.spinnerListClick(item.getValue());
                        }
                    } else {
                        hideWindow();
                    }
                }
            });
        }
    }

    /**
     * Called with the value of the item the user checks.
     */
    public interface SpinnerListListener{
        public void spinnerListClick(String value);
    }

    /**
     * Pairs the name shown in the list and title (key) with the value given to the listener.
     */
    private class SpinnerItem{
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
