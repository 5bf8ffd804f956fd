/*
 * Shows the user's shopping cart in a pull-to-refresh list, keeps a running total and syncs
 * quantity changes and deletions back to the server. onResume loads page 1 from the list endpoint.
 * The adapter reports count changes, deletions and the empty state through the listener callbacks,
 * which adjust the displayed total and record deletions in reqItem. updateShoppingCarList and
 * submitList share reqItem: each appends every adapter row's id and quantity and posts it, and
 * only a 200 reply replaces reqItem with a fresh object. Leaving through the back key or the
 * title-bar back sets closing, sends the update and finishes once the reply arrives, while submit
 * opens a payment dialog built from the server's order summary.
 */
package com.hj.ibar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.ShoppingCarAdp;
import com.hj.ibar.bean.ShoppingCarBean;
import com.hj.ibar.bean.req.ShoppingCartModify;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.ShoppingCarList;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WSlideListView;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;
import com.hj.ibar.zf.ZF;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;

public class ShoppingCartAct extends WBaseAct implements
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
        View.OnClickListener, ShoppingCarAdp.OnShoppingCarItemListener {
    private AbPullToRefreshView mAbPullToRefreshView;
    private ShoppingCarAdp adapter;
    private WTitleBar titleBar;
    /**
     * Last parsed list response, replaced on each successful load.
     */
    private ShoppingCarList cartList;
    /**
     * Page number of the next list request; resume and pull-down refresh reset it to 1.
     */
    private int page = 1;
    private View total_bar, nullView;
    private TextView bt_pay, tv_pay_count;
    private WSlideListView lv_product;
    /**
     * Pending cart changes: deletions are added as the user removes rows, and current quantities
     * are appended just before each post.
     */
    private ShoppingCartModify reqItem;
    /**
     * Set when the user leaves through the back key or the title-bar back. This keeps onPause from
     * posting a second update and tells the update reply to finish the activity.
     */
    private boolean closing = false;
    /**
     * Read from the launching intent (0 if absent) and returned in the result intent when closing.
     */
    private int bar_id;
    /**
     * Payment choice in the submit dialog: 1 for the first radio option, 2 for the other.
     */
    private int post_pay_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bar_id = getIntent().getIntExtra("bar_id", 0);
        setViewWithT(R.layout.fra_shopping_car);
        setMainViewBackground(R.color.bg_regist_color);
        titleBar = getTitleBar();
        titleBar.setBackgroundResource(R.drawable.img_title_bg);
        titleBar.setLeftButton(R.drawable.bt_back, this);
        titleBar.setRightButton(R.drawable.bt_shopping_car_edit, this);
        titleBar.setTitleText(R.string.bt_shopping_car_title, 20, android.graphics.Color.WHITE);

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.shopping_car_PullToRefreshView);
        lv_product = (WSlideListView) mAbPullToRefreshView.findViewById(R.id.listView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));

        adapter = new ShoppingCarAdp(this, this);

        tv_pay_count = (TextView) findViewById(R.id.shopping_car_count);
        total_bar = findViewById(R.id.shopping_car_count_content);

        nullView = findViewById(R.id.shopping_car_null);
        bt_pay = (TextView) findViewById(R.id.shopping_car_pay_button);
        bt_pay.setOnClickListener(this);

        reqItem = new ShoppingCartModify();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen becomes visible, which rebuilds the list and
        // the total.
        page = 1;
        getShoppingCarList(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves quantity changes when the screen is left any other way; on the closing path the
        // update has already been sent.
        if (!closing)
            updateShoppingCarList();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // 上拉加载
        page++;
        getShoppingCarList(page);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // 下拉刷新
        page = 1;
        getShoppingCarList(page);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed and true is returned, so the default back handling does not run; the
        // activity finishes from the update reply instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closing = true;
            updateShoppingCarList();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case WTitleBar.LEFT_BUTTON_ID:
                closing = true;
                updateShoppingCarList();
                break;
            case WTitleBar.RIGHT_BUTTON_ID:
                // Edit mode toggles. It can only start when there is at least one row, and the
                // left button stays hidden while editing, so the user has to press complete before
                // leaving through the title bar.
                if (!adapter.isEdit()) {
                    if (adapter.getCount() > 0) {
                        adapter.setEdit(true);
                        adapter.notifyDataSetChanged();
                        titleBar.setRightButtonWithText(R.string.bt_complete, this);
                        titleBar.hideLeftButton();
                    } else {
                        showToast(R.string.tip_shopping_cart_null_to_edit);
                    }
                } else {
                    adapter.setEdit(false);
                    adapter.notifyDataSetChanged();
                    titleBar.setRightButton(R.drawable.bt_shopping_car_edit, this);
                    titleBar.showLeftButton();
                }
                break;
            case R.id.shopping_car_pay_button:
                submitList();
                break;
        }
    }

    /**
     * Fetches one page of ten cart rows. Page 1 replaces the adapter contents, sets the adapter
     * again and recomputes the total as price times number, so rows 12.5×2 and 8×1 give "33.00".
     * Later pages are appended without changing the total. An empty list swaps in the empty view,
     * and a null list shows a toast instead.
     */
    private void getShoppingCarList(int pageNum) {
        String url;

        url = "http://client.service.example/shopCart/list";
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        params.put("page", String.valueOf(pageNum));
        params.put("page_size", "10");
        WLog.d(TAG, "req:" + params.toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                showProgressBar();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    cartList = JSON.parseObject(base.getContent(), ShoppingCarList.class);
                    if (cartList.getShopCart_list() != null) {
                        if (cartList.getShopCart_list().size() > 0) {
                            double allPrice = 0;
                            if (1 == pageNum) {
                                adapter.initList(cartList.getShopCart_list());
                                lv_product.setAdapter(adapter);

                                ArrayList<ShoppingCarBean> list = cartList.getShopCart_list();
                                for (ShoppingCarBean item : list) {
                                    allPrice += item.getPrice() * item.getNumber();
                                }
                                tv_pay_count.setText(new DecimalFormat("#0.00").format(allPrice));
                            } else {
                                adapter.addList(cartList.getShopCart_list());
                            }
                            total_bar.setVisibility(View.VISIBLE);
                            mAbPullToRefreshView.setVisibility(View.VISIBLE);
                            nullView.setVisibility(View.GONE);

                        } else {
                            total_bar.setVisibility(View.GONE);
                            mAbPullToRefreshView.setVisibility(View.GONE);
                            nullView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(R.string.tip_bar_game_end);
                    }
                } else if (base.getType().equals("1")) {
                    showToast(base.getMessage());
                } else if (base.getType().equals("-1")) {
                    showTipDialog(base.getMessage(), R.string.bt_tip);
                } else {
                    WLog.d(TAG, "msg:" + base.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
            }

            @Override
            public void onFinish() {
                closeProgressBar();
                // Ends the header refresh animation whether the load succeeded or failed.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    /**
     * Posts the cart's current quantities plus any recorded deletions as one JSON "data" field. It
     * shows no progress bar, since it also runs from onPause.
     */
    private void updateShoppingCarList() {
        String url;

        url = "http://client.service.example/shopCart/operation";

        reqItem.setClient_id(LData.CLIENT_ID);
        for (int i = 0; i < adapter.getCount(); i++) {
            ShoppingCarBean item = (ShoppingCarBean) adapter.getItem(i);
            reqItem.addUpdateItem(item.getShop_cart_id(), item.getNumber());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("data", JSON.toJSONString(reqItem));
        WLog.d(TAG, "req:" + params.toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    // A fresh object keeps the sent changes from being sent again. The reset
                    // happens only on a 200 reply, so after any other reply the next call appends
                    // the rows again to the same object, and a closing screen stays open.
                    reqItem = new ShoppingCartModify();
                    if (closing) {
                        // The caller receives bar_id with RESULT_OK.
                        setResult(RESULT_OK, new Intent().putExtra("bar_id", bar_id));
                        finish();
                        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
                    }
                } else if (base.getType().equals("1")) {
                    showToast(base.getMessage());
                } else if (base.getType().equals("-1")) {
                    showTipDialog(base.getMessage(), R.string.bt_tip);
                } else {
                    WLog.d(TAG, "msg:" + base.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
                // On network failure while closing, the activity still finishes after a toast,
                // without setting a result.
                if (closing) {
                    showToast(R.string.tip_http_error);
                    finish();
                    overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends the same payload as updateShoppingCarList to the order detail endpoint. On a 200 reply
     * it builds a bottom dialog from the returned bar_name, total_price, wx_pay_status and
     * wx_pay_content.
     */
    private void submitList() {
        String url;

        url = "https://client.service.example/order/pay/detail";

        reqItem.setClient_id(LData.CLIENT_ID);
        for (int i = 0; i < adapter.getCount(); i++) {
            ShoppingCarBean item = (ShoppingCarBean) adapter.getItem(i);
            reqItem.addUpdateItem(item.getShop_cart_id(), item.getNumber());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("data", JSON.toJSONString(reqItem));
        WLog.d(TAG, "req:" + params.toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                showProgressBar();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    reqItem = new ShoppingCartModify();
                    String barName = JSON.parseObject(base.getContent()).getString("bar_name");
                    double price = JSON.parseObject(base.getContent()).getDouble("total_price");
                    int pay_type = JSON.parseObject(base.getContent()).getInteger(
                            "wx_pay_status");
                    final String pay_tip = JSON.parseObject(base.getContent()).getString(
                            "wx_pay_content");
                    final View rootView = getLayoutInflater().inflate(
                            R.layout.view_shopping_cart_submit, null);
                    TextView tv_name = (TextView) rootView
                            .findViewById(R.id.shopping_cart_submit_bar_name);
                    tv_name.setText(barName);
                    TextView tv_price = (TextView) rootView
                            .findViewById(R.id.shopping_cart_submit_price);
                    tv_price.setText(new DecimalFormat("#0.00").format(price));

                    RadioGroup rb_pay_type = (RadioGroup) rootView
                            .findViewById(R.id.shopping_cart_submit_pay_type);
                    final TextView tv_pay_tip = (TextView) rootView
                            .findViewById(R.id.shopping_cart_submit_price_message);
                    // The dialog always opens with the first option checked, so post_pay_type
                    // starts at 1 to match.
                    rb_pay_type.check(rb_pay_type.getChildAt(0).getId());
                    post_pay_type = 1;
                    // A pay_type of 2 or 3 from the server disables the second option, leaving
                    // only the first one selectable.
                    if (2 == pay_type || 3 == pay_type) {
                        rb_pay_type.getChildAt(1).setEnabled(false);
                    }
                    rb_pay_type
                            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    RadioButton radioButton = (RadioButton) rootView
                                            .findViewById(group.getCheckedRadioButtonId());
                                    // The choice is decided by comparing the button's label with
                                    // the rb_release_bar_game_pay_type_zfb string, not by view id.
                                    // A matching label selects type 1 and clears the tip; any
                                    // other label selects type 2 and shows pay_tip.
                                    if (radioButton.getText().toString()
                                            .compareTo(getResources().getString(R.string.rb_release_bar_game_pay_type_zfb)) == 0) {
                                        tv_pay_tip.setText("");
                                        post_pay_type = 1;
                                    } else {
                                        tv_pay_tip.setText(pay_tip);
                                        post_pay_type = 2;
                                    }
                                }
                            });

                    TextView bt_pay = (TextView) rootView
                            .findViewById(R.id.shopping_cart_submit_pay_button);
                    bt_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the ZF call that matches post_pay_type.
                            if (1 == post_pay_type) {
                                closeDialog();
                                ZF zf = new ZF();
                                zf.toZFB(ShoppingCartAct.this);
                            } else {
                                closeDialog();
                                ZF zf = new ZF();
                                zf.toWX(ShoppingCartAct.this);
                            }
                        }
                    });
                    showDialog(rootView, true, Gravity.BOTTOM);
                } else if (base.getType().equals("1")) {
                    showToast(base.getMessage());
                } else if (base.getType().equals("-1")) {
                    showTipDialog(base.getMessage(), R.string.bt_tip);
                } else {
                    WLog.d(TAG, "msg:" + base.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
            }

            @Override
            public void onFinish() {
                closeProgressBar();
            }
        });
    }

    @Override
    public void onProductCountChangedListener(double changePrice) {
        // The total exists only as the label text: it is parsed back with the same "#0.00"
        // pattern, adjusted and formatted again. For example, "33.00" with changePrice 12.5
        // becomes "45.50", and with -8 it becomes "25.00".
        double nowPrice = new DecimalFormat("#0.00").parse(tv_pay_count.getText().toString(),
                new ParsePosition(0)).doubleValue();
        double newPrice = nowPrice + changePrice;
        tv_pay_count.setText(new DecimalFormat("#0.00").format(newPrice));
    }

    @Override
    public void onShoppingCartListNull() {
        // Called by the adapter when the list has no rows left; shows the empty view in place of
        // the list and the total bar.
        total_bar.setVisibility(View.GONE);
        mAbPullToRefreshView.setVisibility(View.GONE);
        nullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteShoppingCartListItem(ShoppingCarBean item) {
        // Records the id for the next update or submit post and subtracts the row's full value, so
        // price 12.5 times number 2 takes 25.00 off the total.
        reqItem.getDeleteArray().add(item.getShop_cart_id());
        double nowPrice = new DecimalFormat("#0.00").parse(tv_pay_count.getText().toString(),
                new ParsePosition(0)).doubleValue();
        double newPrice = nowPrice - (item.getPrice() * item.getNumber());
        tv_pay_count.setText(new DecimalFormat("#0.00").format(newPrice));
    }

    @Override
    public void onEditShoppingCartListItem(int index) {
        // Passes the row index to the list so it shows that row's delete button.
        lv_product.showDelbutton(index);
    }
}
