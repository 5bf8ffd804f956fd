/*
 * Shows the user's shopping cart as a pull-to-refresh list and keeps a running total price in a
 * text view. It calls three server endpoints: one lists cart items a page at a time, one saves
 * quantity changes and deletions, and one prepares an order for payment. The lifecycle drives
 * syncing: onResume reloads page 1, and onPause posts the adapter's current quantities along with
 * any queued deletions. Adapter callbacks adjust the displayed total in place instead of
 * recomputing it, and the shared reqItem collects changes until a request succeeds. Paying opens a
 * bottom dialog where the user picks one of two payment routes.
 */
package com.hj.ibar.frament;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.activity.MyOrderAct;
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

/**
 * Acts as its own listener for the pull view, clicks and cart item events, so every callback below
 * works on the fragment's shared fields.
 */
public class ShoppingCartFra extends WBaseFra implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener, ShoppingCarAdp.OnShoppingCarItemListener {
    private View rootView;
    private WTitleBar titleBar;
    private AbPullToRefreshView mAbPullToRefreshView;
    private View total_bar;
    private TextView tv_pay_count;
    private WSlideListView lv_product;
    private ShoppingCarAdp adapter;
    private View nullView;
    private TextView bt_pay;
    /**
     * Next page to request; reset to 1 on resume and header refresh, and raised by footer loads.
     */
    private int page = 1;
    /**
     * Pending change request. Deletions are added as items are removed, and quantities are added
     * right before each post. It is replaced with a new empty object only after a 200 response, so
     * its entries stay after a failed post.
     */
    private ShoppingCartModify reqItem;
    /**
     * Last parsed list response; read only inside the list callback.
     */
    private ShoppingCarList cartList;
    /**
     * Payment route chosen in the submit dialog: 1 for the first radio option, 2 for any other.
     */
    private int post_pay_type;

    /**
     * Sets up the title bar from the host activity and creates reqItem here, so it exists before
     * the first onPause posts it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = mAct.getTitleBar();
        titleBar.setBackgroundResource(R.drawable.img_title_bg);
        titleBar.setLeftButton(R.drawable.bt_shopping_car_my_order, this);
        titleBar.setRightButton(R.drawable.bt_shopping_car_edit, this);
        titleBar.setTitleText(R.string.bt_shopping_car_title, 20, Color.WHITE);
        reqItem = new ShoppingCartModify();
    }

    /**
     * Inflates the layout and wires the views. The adapter is created here but attached to the
     * list only when page 1 arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fra_shopping_car, container, false);
        mAbPullToRefreshView = (AbPullToRefreshView) rootView.findViewById(R.id.shopping_car_PullToRefreshView);
        lv_product = (WSlideListView) mAbPullToRefreshView.findViewById(R.id.listView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Load more is disabled on the pull view; the list is reloaded from the header.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        adapter = new ShoppingCarAdp(mAct, this);
        tv_pay_count = (TextView) rootView.findViewById(R.id.shopping_car_count);
        total_bar = rootView.findViewById(R.id.shopping_car_count_content);
        nullView = rootView.findViewById(R.id.shopping_car_null);
        bt_pay = (TextView) rootView.findViewById(R.id.shopping_car_pay_button);
        bt_pay.setOnClickListener(this);
        return rootView;
    }

    /**
     * Each return to the fragment refetches page 1, which rebuilds the adapter list and recomputes
     * the total.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        getShoppingCarList(page);
    }

    /**
     * Posts the cart state every time the fragment pauses; nothing waits for the result.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateShoppingCarList();
    }

    /**
     * Advances page before fetching, so the list callback appends the response for that page
     * instead of replacing the list.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        page++;
        getShoppingCarList(page);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        page = 1;
        getShoppingCarList(page);
    }

    /**
     * Adds a signed delta to the total already shown, parsing it back from the text view. Example:
     * a shown "12.50" and a changePrice of -2.5 give 10.0, displayed as "10.00". The text must
     * hold a number written by this class, because the parse result is used directly.
     */
    @Override
    public void onProductCountChangedListener(double changePrice) {
        double nowPrice = new DecimalFormat("#0.00").parse(tv_pay_count.getText().toString(),
                new ParsePosition(0)).doubleValue();
        double newPrice = nowPrice + changePrice;
        tv_pay_count.setText(new DecimalFormat("#0.00").format(newPrice));
    }

    /**
     * Switches to the empty state: hides the total bar and the list, and shows the placeholder.
     */
    @Override
    public void onShoppingCartListNull() {
        total_bar.setVisibility(View.GONE);
        mAbPullToRefreshView.setVisibility(View.GONE);
        nullView.setVisibility(View.VISIBLE);
    }

    /**
     * Queues the cart id for deletion in reqItem, which goes out with the next update or submit,
     * and subtracts the item's line total. Example: with "20.00" shown, a price of 3.0 and a
     * number of 2 leave "14.00".
     */
    @Override
    public void onDeleteShoppingCartListItem(ShoppingCarBean item) {
        reqItem.getDeleteArray().add(item.getShop_cart_id());
        double nowPrice = new DecimalFormat("#0.00").parse(tv_pay_count.getText().toString(),
                new ParsePosition(0)).doubleValue();
        double newPrice = nowPrice - (item.getPrice() * item.getNumber());
        tv_pay_count.setText(new DecimalFormat("#0.00").format(newPrice));
    }

    /**
     * Passes the row index to the slide list view so it reveals that row's delete button.
     */
    @Override
    public void onEditShoppingCartListItem(int index) {
        lv_product.showDelbutton(index);
    }

    @Override
    public void onClick(View v) {
        // Both title bar ids are constants from WTitleBar; the pay button is matched by its layout
        // id.
        switch (v.getId()) {
            // title bar left button
            case WTitleBar.LEFT_BUTTON_ID:
                Intent intent = new Intent(mAct, MyOrderAct.class);
                startActivity(intent);
                mAct.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
                break;
            // title bar right button
            case WTitleBar.RIGHT_BUTTON_ID:
                // Entering edit mode needs at least one row; otherwise only a toast is shown. In
                // edit mode the left button is hidden and the right button shows text; leaving
                // edit mode restores both icons.
                if (!adapter.isEdit()) {
                    if (adapter.getCount() > 0) {
                        adapter.setEdit(true);
                        adapter.notifyDataSetChanged();
                        titleBar.setRightButtonWithText(R.string.bt_complete, this);
                        titleBar.hideLeftButton();
                    } else {
                        mAct.showToast(R.string.tip_shopping_cart_null_to_edit);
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
     * 获取购物车列表接口
     */
    private void getShoppingCarList(final int pageNum) {
        // Requests one page of ten items. On success, page 1 replaces the adapter contents and
        // recomputes the total, while later pages are appended without touching the total.
        String url = "http://client.cartapp.example/shopCart/list";
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        params.put("page", pageNum + "");
        params.put("page_size", "10");
        WLog.d(TAG, "req:" + params.toString());
        mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                // A code of "200" means success. Otherwise, type "1" shows the message as a toast,
                // "-1" shows it in a tip dialog, and anything else is only logged. The other two
                // requests handle errors the same way.
                if (base.getCode().equals("200")) {
                    cartList = JSON.parseObject(base.getContent(), ShoppingCarList.class);
                    // A null list shows a toast, while an empty list switches to the empty-state
                    // views.
                    if (cartList.getShopCart_list() != null) {
                        if (cartList.getShopCart_list().size() > 0) {
                            if (1 == pageNum) {
                                ArrayList<ShoppingCarBean> list = cartList.getShopCart_list();
                                adapter.initList(list);
                                lv_product.setAdapter(adapter);
                                // The total is the sum of price times number. Example: 5.00×2 plus
                                // 3.50×1 gives 13.50.
                                double allPrice = 0.00;
                                for (ShoppingCarBean item : list) {
                                    allPrice += item.getPrice() * item.getNumber();
                                }
                                tv_pay_count.setText(new DecimalFormat("#0.00").format(allPrice));
                            } else {
                                // Appended pages leave tv_pay_count unchanged.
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
                        mAct.showToast(R.string.tip_bar_game_end);
                    }
                } else {
                    if (base.getType().equals("1")) {
                        mAct.showToast(base.getMessage());
                    } else if (base.getType().equals("-1")) {
                        mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
                    } else {
                        WLog.d(TAG, "msg:" + base.getMessage());
                    }
                }
            }

            @Override
            public void onStart() {
                mAct.showProgressBar();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
            }

            // Ends the progress bar and both pull animations. Calling both finish methods covers
            // whichever of header or footer started the load.
            @Override
            public void onFinish() {
                mAct.closeProgressBar();
                mAbPullToRefreshView.onHeaderRefreshFinish();
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        });
    }

    /**
     * 购物车更新修改接口
     */
    private void updateShoppingCarList() {
        // Builds the update body from reqItem: the queued deletions plus one id/number pair per
        // adapter row. The body is serialized with fastjson into the single data parameter.
        String url = "http://client.cartapp.example/shopCart/operation";
        reqItem.setClient_id(LData.CLIENT_ID);
        // Reads every adapter row, so quantities edited in the list reach the server even without
        // a per-item change event.
        for (int i = 0; i < adapter.getCount(); i++) {
            ShoppingCarBean item = (ShoppingCarBean) adapter.getItem(i);
            reqItem.addUpdateItem(item.getShop_cart_id(), item.getNumber());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("data", JSON.toJSONString(reqItem));
        WLog.d(mAct.TAG, "req:" + params.toString());
        mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(mAct.TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    // reqItem is reset only here, so queued deletions are sent again if this post
                    // does not succeed.
                    reqItem = new ShoppingCartModify();
                } else {
                    if (base.getType().equals("1")) {
                        mAct.showToast(base.getMessage());
                    } else if (base.getType().equals("-1")) {
                        mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
                    } else {
                        WLog.d(mAct.TAG, "msg:" + base.getMessage());
                    }
                }
            }

            // No progress UI is shown for this background save.
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(mAct.TAG, "statusCode:" + statusCode + "content:" + content);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 订单提交
     */
    private void submitList() {
        // Sends the same body as the update call, but to the order endpoint. The response carries
        // the bar name, the total price, a status that controls the second payment option, and a
        // tip shown for that option.
        String url = "https://client.cartapp.example/order/pay/detail";
        reqItem.setClient_id(LData.CLIENT_ID);
        for (int i = 0; i < adapter.getCount(); i++) {
            ShoppingCarBean item = (ShoppingCarBean) adapter.getItem(i);
            reqItem.addUpdateItem(item.getShop_cart_id(), item.getNumber());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("data", JSON.toJSONString(reqItem));
        WLog.d(mAct.TAG, "req:" + params.toString());
        mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(mAct.TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    // Clears the pending changes, as a successful update does.
                    reqItem = new ShoppingCartModify();
                    String barName = JSON.parseObject(base.getContent()).getString("bar_name");
                    double price = JSON.parseObject(base.getContent()).getDouble("total_price");
                    int pay_type = JSON.parseObject(base.getContent()).getInteger("wx_pay_status");
                    final String pay_tip = JSON.parseObject(base.getContent()).getString("wx_pay_content");

                    // Builds the payment sheet at the phone's width and fills in the name and the
                    // formatted price.
                    final View rootView = mAct.getLayoutInflater().inflate(R.layout.view_shopping_cart_submit, null);
                    android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
                    lp.width = mAct.getPhoneWidth();
                    rootView.setLayoutParams(lp);
                    TextView tv_name = (TextView) rootView.findViewById(R.id.shopping_cart_submit_bar_name);
                    tv_name.setText(barName);
                    TextView tv_price = (TextView) rootView.findViewById(R.id.shopping_cart_submit_price);
                    tv_price.setText(new DecimalFormat("#0.00").format(price));
                    final RadioGroup rb_pay_type = (RadioGroup) rootView.findViewById(R.id.shopping_cart_submit_pay_type);
                    final TextView tv_pay_tip = (TextView) rootView.findViewById(R.id.shopping_cart_submit_price_message);
                    // The first option is checked and post_pay_type is set to 1 before the
                    // listener is attached, so the default needs no change event.
                    rb_pay_type.check(rb_pay_type.getChildAt(0).getId());
                    post_pay_type = 1;
                    // A pay_type of 2 or 3 disables the second radio button, leaving the first as
                    // the only selectable choice.
                    if (2 == pay_type || 3 == pay_type) {
                        rb_pay_type.getChildAt(1).setEnabled(false);
                    }
                    rb_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The route is chosen by comparing the checked button's label with a
                            // string resource. A match selects route 1 and clears the tip; any
                            // other button selects route 2 and shows pay_tip.
                            RadioButton radioButton = (RadioButton) rootView.findViewById(group.getCheckedRadioButtonId());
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
                    TextView bt_pay = (TextView) rootView.findViewById(R.id.shopping_cart_submit_pay_button);
                    bt_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog first, then calls toZFB on a new ZF with the
                            // activity for route 1, or toWX otherwise.
                            if (1 == post_pay_type) {
                                mAct.closeDialog();
                                ZF zf = new ZF();
                                zf.toZFB(mAct);
                            } else {
                                mAct.closeDialog();
                                ZF zf = new ZF();
                                zf.toWX(mAct);
                            }
                        }
                    });
                    // Shows the sheet as a dialog aligned to the bottom of the screen.
                    mAct.showDialog(rootView, true, Gravity.BOTTOM);
                } else {
                    if (base.getType().equals("1")) {
                        mAct.showToast(base.getMessage());
                    } else if (base.getType().equals("-1")) {
                        mAct.showTipDialog(base.getMessage(), R.string.bt_tip);
                    } else {
                        WLog.d(mAct.TAG, "msg:" + base.getMessage());
                    }
                }
            }

            // The progress bar covers the submit request until onFinish closes it.
            @Override
            public void onStart() {
                mAct.showProgressBar();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                WLog.d(mAct.TAG, "statusCode:" + statusCode + "content:" + content);
            }

            @Override
            public void onFinish() {
                mAct.closeProgressBar();
            }
        });
    }
}
