/*
 * Shows one bar's goods in a paged pull-to-refresh grid, filtered either by a kind picked in a
 * drop title or by a typed search keyword, and adds chosen goods to a server-side shopping cart.
 * The shared fields bar_id, kindId and page feed every getProductList call. A kind change, a
 * header pull or an Enter press resets page to 1, and a footer pull increments it; a reply for
 * page 1 replaces the grid contents, while a later page appends. count mirrors the cart size shown
 * as a badge on the title bar: it starts from LData.shoppingBean, is refetched by getInit when a
 * child screen returns RESULT_OK, and is changed locally by addProduct and deleteShopCart. Adding
 * a good while the cart belongs to another bar first asks to clear the cart, then chains
 * deleteShopCart into addProduct.
 */
package com.hj.ibar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.ProductAdp;
import com.hj.ibar.adapter.ProductAdp.ProductItemClickListener;
import com.hj.ibar.bean.KindItem;
import com.hj.ibar.bean.ProductBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.ProductList;
import com.hj.ibar.bean.res.ShoppingBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.WDropView;
import com.hj.ibar.view.WDropView.DropItemClickListener;
import com.hj.ibar.view.WTitleBar;
import com.hj.ibar.view.pullview.AbPullToRefreshView;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.hj.ibar.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选商品
 */
public class ChooseProductAct extends WBaseAct implements OnHeaderRefreshListener, OnFooterLoadListener, OnClickListener, DropItemClickListener,
		ProductItemClickListener {

	/**
	 * 吧台id
	 */
	private int bar_id;
	/** 分类ID */
	private int kindId = 1;
	/** 页数 */
	private int page = 1;
	/**
	 * Last parsed list reply; it is assigned and read only inside getProductList's success
	 * handler.
	 */
	private ProductList productList;
	/**
	 * Besides showing goods, its enabled flag gates onProductItemAdd: search mode disables it, so
	 * add taps are ignored while the search panel is open.
	 */
	private GridView gv_product;
	/**
	 * Created once in onCreate, but attached to the grid only when a page-1 reply arrives.
	 */
	private ProductAdp adapter;
	/**
	 * True while the kind title is shown. The mid-right title button and cancel(View) run the same
	 * toggle on it.
	 */
	private boolean isSearchClosed = true;

	/** 购物车个数 */
	private int count = 0;
	/**
	 * Badge built in code. It is attached to the title bar only while count is non-zero and
	 * removed when count is zero.
	 */
	private TextView rightButtonTipView;
	private WTitleBar titleBar;
	/**
	 * Kind selector. It is set invisible in onCreate and made visible only in
	 * onWindowFocusChanged.
	 */
	private WDropView scrollTitle;
	private AbPullToRefreshView mAbPullToRefreshView;

	private TextView cancel, choose_product_title;
	private LinearLayout search_history_ison_off;
	private RelativeLayout choose_product_title_bg;
	private ListView search_history;
	private MyAdapter historyAdapter;
	/**
	 * Backs historyAdapter. Entries are added on Enter and emptied by clearHistory.
	 */
	private List<String> historyList = new ArrayList<String>();
	private ImageView tv_del_icon;

	/**
	 * bar_id is read first because the initial product request below uses it; it falls back to 0
	 * when the extra is missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bar_id = getIntent().getIntExtra("bar_id", 0);
		setViewWithT(R.layout.act_choose_product);
		setMainViewBackground(R.color.bg_regist_color);
		titleBar = getTitleBar();
		titleBar.setBackgroundResource(R.drawable.img_title_bg);
		titleBar.setLeftButton(R.drawable.bt_back, this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The mid-right button width is a quarter of the screen width, e.g. a 1080 px wide screen
		// gives 270 px.
		titleBar.setMidAndRightButton(R.drawable.et_search_bg, this, dm.widthPixels / 4);
		titleBar.setRightButtonWithText(R.string.bt_settle_accounts, this);
		titleBar.setTitleText(R.string.choose_product_title, 20, -1);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.choose_product_PullToRefreshView);
		gv_product = (GridView) findViewById(R.id.listView);
		// Opens the detail screen for the tapped good. Its result comes back to onActivityResult,
		// which refetches the cart count on RESULT_OK.
		gv_product.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductBean pb = (ProductBean) adapter.getItem(position);
				Intent intent = new Intent(ChooseProductAct.this, ProductDetailAct.class);
				intent.putExtra("bar_id", pb.getBar_id());
				intent.putExtra("good_id", pb.getId());
				intent.putExtra("good_name", pb.getName());
				// Price and unit are joined with a slash, e.g. price 12 and unit bottle become
				// "12/bottle".
				intent.putExtra("good_price", pb.getPrice() + "/" + pb.getUnit_name());
				intent.putExtra("good_description", pb.getDescription());
				intent.putExtra("good_img_url", pb.getLarge_img_url());
				startActivityForResult(intent, LData.ACT_TO_ProductDetail);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
		});
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		// The activity is passed as the item listener, so add taps inside grid cells reach
		// onProductItemAdd.
		adapter = new ProductAdp(this, this);
		rightButtonTipView = new TextView(this);
		rightButtonTipView.setBackgroundResource(R.drawable.img_message_tip);
		rightButtonTipView.setGravity(Gravity.CENTER);
		rightButtonTipView.setTextColor(Color.WHITE);

		scrollTitle = (WDropView) findViewById(R.id.choose_product_title);
		// Kind taps come back through OnDropItemClick.
		scrollTitle.setDropListener(this, gv_product, mAbPullToRefreshView);
		scrollTitle.setVisibility(View.INVISIBLE);
		// LData.shoppingBean is dereferenced without a null check here and below. The first load
		// uses the drop title's default id rather than the initial kindId of 1. With no kinds,
		// only a log line is written, and the grid stays empty until a pull or a search.
		ArrayList<KindItem> list = LData.shoppingBean.getKind_list();
		if (list != null && list.size() > 0) {
			for (KindItem kindItem : list) {
				scrollTitle.addItem(kindItem);
			}
			kindId = scrollTitle.getDefaultId();
			getProductList(bar_id, kindId, page);
		} else {
			WLog.d(TAG, "列表为空");
		}
		// Seeds the badge from the shared cart bean; zero removes the badge instead of showing
		// "0".
		if (LData.shoppingBean.getShop_cart_count() != 0) {
			count = LData.shoppingBean.getShop_cart_count();
			rightButtonTipView.setText(count + "");
			titleBar.setRightTipView(rightButtonTipView);
		} else {
			count = 0;
			titleBar.removeRightTipView();
		}
		choose_product_title = (TextView) findViewById(R.id.et_choose_product_title);
		choose_product_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_product_title.setFocusable(true);
				choose_product_title.setFocusableInTouchMode(true);
				choose_product_title.requestFocus();
				search_history_ison_off.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
			}
		});
		choose_product_title.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On Enter the trimmed text goes into the history, but the untrimmed text is sent
				// as the keyword. An empty box sends no search parameter, so the request becomes a
				// plain kind listing. Returning true consumes the key event.
				boolean done = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(ChooseProductAct.INPUT_METHOD_SERVICE);
					page = 1;
					if (choose_product_title != null && choose_product_title.getText() != null) {
						historyAdapter.addList(choose_product_title.getText().toString().trim());
					}
					getProductList(bar_id, kindId, page, choose_product_title.getText().toString());
					choose_product_title.setFocusable(false);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

					}
					done = true;
				}
				return done;
			}

		});
		choose_product_title_bg = (RelativeLayout) findViewById(R.id.et_choose_product_title_bg);
		search_history_ison_off = (LinearLayout) findViewById(R.id.search_history_ison_off);
		search_history = (ListView) findViewById(R.id.search_history);
		historyAdapter = new MyAdapter(this, historyList);
		search_history.setAdapter(historyAdapter);
		// A history tap only fills the search box; the search itself runs on the next Enter.
		search_history.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose_product_title.setText(historyAdapter.getItemContent(position));
			}
		});
		cancel = (TextView) findViewById(R.id.cancel);
		tv_del_icon = (ImageView) findViewById(R.id.tv_del_icon);
		tv_del_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_product_title.setText("");
			}
		});
		// Swaps two controls: any text shows the delete icon and hides cancel, and an empty box
		// does the reverse.
		choose_product_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_del_icon.setVisibility(ChooseProductAct.this.choose_product_title.getText().toString().equals("") ? View.GONE : View.VISIBLE);
				cancel.setVisibility(ChooseProductAct.this.choose_product_title.getText().toString().equals("") ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Runs on every window focus change, not only the first. Each time it re-runs initView and
	 * makes the kind title visible.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		WLog.d(TAG, "onWindowFocusChanged");
		if (scrollTitle != null) {
			scrollTitle.initView();
			scrollTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the next page. A non-empty search box makes it a keyword search, and the kind filter
	 * is then dropped server-side. page is incremented before the request is sent.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (choose_product_title != null && !"".equals(choose_product_title.getText().toString())) {
			page++;
			getProductList(bar_id, kindId, page, choose_product_title.getText().toString());
		} else {
			page++;
			getProductList(bar_id, kindId, page);
		}
	}

	/**
	 * Reloads page 1 in whichever mode the search box implies, the same way as onFooterLoad.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (choose_product_title != null && !"".equals(choose_product_title.getText().toString())) {
			page = 1;
			getProductList(bar_id, kindId, page, choose_product_title.getText().toString());
		} else {
			page = 1;
			getProductList(bar_id, kindId, page);
		}
	}

	/**
	 * Reacts to RESULT_OK from any request code. bar_id is reset to the value this screen was
	 * launched with, replacing any bar adopted from a product, and getInit then refetches the cart
	 * count.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WLog.d(TAG, "onActivityResult");
		if (Activity.RESULT_OK == resultCode) {
			bar_id = getIntent().getIntExtra("bar_id", 0);
			getInit(bar_id, true);
		}
	}

	/**
	 * Adds are ignored while the grid is disabled in search mode, and a missing CLIENT_ID sends
	 * the user to login instead.
	 */
	@Override
	public void onProductItemAdd(ProductBean pb) {
		if (gv_product.isEnabled()) {
			if (null != LData.CLIENT_ID) {
				// Conflict case: if the cart bean holds bar 3, this screen's bar_id is 5 and count
				// is 2, the clear-cart question is shown. The check compares against bar_id, not
				// against the product's own bar.
				if (LData.shoppingBean.getBar_id() != bar_id && count != 0) {
					showDeleteShopCartAsk(pb.getBar_id(), pb.getId());
				} else {
					// An empty cart adopts the product's bar, both locally and in the shared bean,
					// before adding.
					if (count == 0) {
						bar_id = pb.getBar_id();
						LData.shoppingBean.setBar_id(bar_id);
					}
					addProduct(pb.getBar_id(), pb.getId());
				}
			} else {
				startActivity(new Intent(this, LoginMainAct.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}

		}
	}

	/**
	 * Routes the three title bar buttons: back, cart, and the search toggle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case WTitleBar.LEFT_BUTTON_ID:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case WTitleBar.RIGHT_BUTTON_ID:
			// The cart screen gets the current bar_id, which may have been adopted from a product.
			startActivityForResult(new Intent(this, ShoppingCartAct.class).putExtra("bar_id", bar_id), LData.ACT_TO_ShoppingCartAct);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case WTitleBar.MID_RIGHT_BUTTON_ID:
			// Opening search hides the kind title, shows the box and its history, and disables the
			// grid. Closing reverses this and clears the text, which also restores the cancel and
			// delete icon states through the watcher.
			if (isSearchClosed) {
				isSearchClosed = false;
				scrollTitle.setVisibility(View.GONE);
				choose_product_title_bg.setVisibility(View.VISIBLE);
				search_history_ison_off.setVisibility(View.VISIBLE);
				gv_product.setEnabled(false);
			} else {
				isSearchClosed = true;
				scrollTitle.setVisibility(View.VISIBLE);
				choose_product_title_bg.setVisibility(View.GONE);
				search_history_ison_off.setVisibility(View.GONE);
				gv_product.setEnabled(true);
				choose_product_title.setText("");
			}
			break;
		}
	}

	/**
	 * 获取门店数据
	 * 
	 * @param id
	 *            门店ID
	 * @param isRecall
	 *            是否回调(true为回调,false为非回调)
	 */
	private void getInit(int id, final boolean isRecall) {
		String url = "http://client.shop.example/bar/goods/list/other";
		AbRequestParams rp = new AbRequestParams();
		rp.put("client_id", LData.CLIENT_ID);
		rp.put("bar_id", id + "");
		WLog.d(TAG, "req:" + rp.toString());
		// A "200" reply carries a ShoppingBean JSON string in its content field; only the cart
		// count is taken from it.
		mAbHttpUtil.post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes nr = JSON.parseObject(content, NormalRes.class);
				if (nr.getCode().equals("200")) {
					ShoppingBean sb = JSON.parseObject(nr.getContent(), ShoppingBean.class);
					// 购物车个数
					if (sb.getShop_cart_count() != 0) {
						count = sb.getShop_cart_count();
						rightButtonTipView.setText(count + "");
						titleBar.setRightTipView(rightButtonTipView);
					} else {
						count = 0;
						titleBar.removeRightTipView();
					}
				} else {
					// Error replies are handled the same way by all four requests here: type "1"
					// shows a toast, "-1" shows a tip dialog, and anything else is only logged.
					if (nr.getType().equals("1")) {// 提示
						showToast(nr.getMessage());
					} else if (nr.getType().equals("-1")) {// 强制登录
						showTipDialog(nr.getMessage(), R.string.bt_tip);
					} else {// 记录
						WLog.d(TAG, "msg:" + nr.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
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

	/**
	 * 根据分类和吧台获取商品列表
	 * 
	 * @param id
	 *            吧台id
	 * @param kind_id
	 *            种类id
	 * @param page
	 *            当前页数
	 * 
	 */
	private void getProductList(int id, int kind_id, final int page, String... keyword) {
		String url = "http://client.shop.example/bar/goods/list";
		AbRequestParams rp = new AbRequestParams();
		rp.put("bar_id", id + "");
		rp.put("page", page + "");
		rp.put("kind_id", kind_id + "");
		// The page size is fixed at 10 goods per request.
		rp.put("page_size", "10");
		// A keyword replaces the kind filter. For example, "beer" sends bar_id, page, page_size
		// and search, and kind_id is removed. An empty first keyword counts as none.
		if (keyword.length > 0) {
			if (!"".equals(keyword[0])) {
				rp.put("search", keyword[0] + "");
				rp.remove("kind_id");
			}
		}
		WLog.d(TAG, "req:" + rp.toString());
		System.out.println(rp.toString());
		mAbHttpUtil.post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				System.out.println(content);
				NormalRes nr = JSON.parseObject(content, NormalRes.class);
				if (nr.getCode().equals("200")) {
					productList = JSON.parseObject(nr.getContent(), ProductList.class);
					if (productList.getGoods_list() != null && productList.getGoods_list().size() > 0) {
						// page here is the final parameter captured when the request was sent, not
						// the field. A reply is therefore placed by the page it asked for: page 1
						// replaces the list and reattaches the adapter, and later pages append.
						if (1 == page) {
							adapter.initList(productList.getGoods_list());
							gv_product.setAdapter(adapter);
						} else {
							adapter.addList(productList.getGoods_list());
						}
						// Results hide the history panel.
						search_history_ison_off.setVisibility(View.GONE);
					} else {
						// An empty first page shows a not-on-shelf toast and hands the reply's
						// empty or null list to initList, dropping the goods previously shown. An
						// empty later page only shows an end-of-list toast.
						if (page == 1) {
							showToast("该商品还未上架...");
							adapter.initList(productList.getGoods_list());
							gv_product.setAdapter(adapter);
							historyAdapter.notifyDataSetChanged();
						} else {
							showToast(R.string.tip_bar_game_end);
						}
					}
				} else {
					if (nr.getType().equals("1")) {// 提示
						showToast(nr.getMessage());
					} else if (nr.getType().equals("-1")) {// 强制登录
						showTipDialog(nr.getMessage(), R.string.bt_tip);
					} else {// 记录
						WLog.d(TAG, "msg:" + nr.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			// Both pull indicators are stopped because this one method serves header refreshes,
			// footer loads and plain loads.
			@Override
			public void onFinish() {
				closeProgressBar();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	/**
	 * 添加商品到购物车
	 * 
	 * @param bar_id
	 *            吧台ID
	 * @param bar_goods_id
	 *            吧台商品ID
	 */
	private void addProduct(int bar_id, int bar_goods_id) {
		// The server adds one unit of the good to this client's cart.
		String url = "http://client.shop.example/shopCart/add";
		AbRequestParams rp = new AbRequestParams();
		rp.put("client_id", LData.CLIENT_ID);
		rp.put("bar_id", bar_id + "");
		rp.put("bar_goods_id", bar_goods_id + "");
		WLog.d(TAG, "req:" + rp.toString());
		mAbHttpUtil.post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes nr = JSON.parseObject(content, NormalRes.class);
				if (nr.getCode().equals("200")) {
					// The badge is kept in step locally by adding one rather than refetching the
					// count.
					count++;
					rightButtonTipView.setText(count + "");
					titleBar.setRightTipView(rightButtonTipView);
				} else {
					if (nr.getType().equals("1")) {// 提示
						showToast(nr.getMessage());
					} else if (nr.getType().equals("-1")) {// 强制登录
						showTipDialog(nr.getMessage(), R.string.bt_tip);
					} else {// 记录
						WLog.d(TAG, "msg:" + nr.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
			}

			// Only this request shows a network error toast on failure; the others only log.
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				showToast(R.string.tip_http_error);
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	/**
	 * 清空购物车后添加商品
	 * 
	 * @param bar_id
	 *            吧台ID
	 * @param bar_goods_id
	 *            吧台商品ID
	 */
	private void deleteShopCart(final int bar_id, final int bar_goods_id) {
		// Only client_id is sent. The two ids are held for the follow-up addProduct.
		String url = "http://client.shop.example/shopCart/delete";
		AbRequestParams rp = new AbRequestParams();
		rp.put("client_id", LData.CLIENT_ID);
		WLog.d(TAG, "req:" + rp.toString());
		mAbHttpUtil.post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				NormalRes nr = JSON.parseObject(content, NormalRes.class);
				// Zeroing count before addProduct means the badge reads 1 once the add succeeds.
				if (nr.getCode().equals("200")) {
					count = 0;
					addProduct(bar_id, bar_goods_id);
				} else {
					if (nr.getType().equals("1")) {// 提示
						showToast(nr.getMessage());
					} else if (nr.getType().equals("-1")) {// 强制登录
						showTipDialog(nr.getMessage(), R.string.bt_tip);
					} else {// 记录
						WLog.d(TAG, "msg:" + nr.getMessage());
					}
				}
			}

			@Override
			public void onStart() {
				showProgressBar();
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

	/**
	 * 添加提问对话框
	 */
	private void showDeleteShopCartAsk(final int bar_id, final int bar_goods_id) {
		// The button labels are swapped against their ids: ask_ok carries the "do not clear" text
		// and only closes, while ask_cancel carries the clear text and performs the clear.
		View view = getLayoutInflater().inflate(R.layout.view_ask_dialog, null);
		((TextView) view.findViewById(R.id.ask_title)).setText(R.string.tip_delete_shop_cart_title);
		Button bt_ok = (Button) view.findViewById(R.id.ask_ok);
		bt_ok.setText(R.string.bt_not_delete_shop_cart);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消删除购物车
				closeDialog();
			}
		});
		Button bt_cancel = (Button) view.findViewById(R.id.ask_cancel);
		bt_cancel.setText(R.string.bt_delete_shop_cart);
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定删除购物车后添加商品
				ChooseProductAct.this.bar_id = bar_id;
				LData.shoppingBean.setBar_id(ChooseProductAct.this.bar_id);
				closeDialog();
				deleteShopCart(bar_id, bar_goods_id);
			}
		});

		showDialog(view);
	}

	/**
	 * A kind change always lists by kind from page 1 and ignores any text in the search box.
	 */
	@Override
	public void OnDropItemClick(int id) {
		page = 1;
		kindId = id;
		getProductList(bar_id, kindId, page);
	}

	/**
	 * Empties the search history shown under the box.
	 */
	public void clearHistory(View v) {
		historyAdapter.clearList();
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs the same search toggle as the mid-right title button.
	 */
	public void cancel(View v) {
		if (isSearchClosed) {
			isSearchClosed = false;
			scrollTitle.setVisibility(View.GONE);
			choose_product_title_bg.setVisibility(View.VISIBLE);
			search_history_ison_off.setVisibility(View.VISIBLE);
			gv_product.setEnabled(false);
		} else {
			isSearchClosed = true;
			scrollTitle.setVisibility(View.VISIBLE);
			choose_product_title_bg.setVisibility(View.GONE);
			search_history_ison_off.setVisibility(View.GONE);
			gv_product.setEnabled(true);
			choose_product_title.setText("");
		}
	}
}
