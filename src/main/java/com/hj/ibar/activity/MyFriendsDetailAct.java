/*
 * Shows another user's profile page, fetched from the server by the user_id passed in the
 * launching Intent. onCreate measures the screen, binds views in initID, then getFriendsInfo posts
 * the request; its success callback fills the avatar, name, sex, birthday, counts, album
 * thumbnails and game list, and stores the parsed page in userInfo. The friend-status button and
 * the invite button both branch on userInfo's isMyFriend code (0, 1 or 2). Adding or removing a
 * friend goes through addOrDeleteFriend, whose success path updates that code and redraws the
 * button through changeFollowStatus.
 */
package com.hj.ibar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.adapter.BarGameAdp;
import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.bean.UserBean;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.bean.res.UserDetailPageBean;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.view.armn.NoScrollListview;

public class MyFriendsDetailAct extends WBaseAct implements OnClickListener {

    private ImageView friends_icon;
    private NoScrollListview listView_bargame;

    private TextView friends_user_info_signature;

    private TextView tv_unfriends_num;
    private TextView tv_unbargrame_num;

    private View mDeleteFriendView;
    private TextView fllew_status;
    private LinearLayout sex_birth_ll;
    private TextView friends_user_info_sex;
    private TextView friends_user_info_brithday;
    private TextView friends_user_info_constellation;

    private ImageView myself_pic_1;
    private ImageView myself_pic_2;
    private ImageView myself_pic_3;
    private TextView myself_pic_4;
    private TextView bt_back;
    /**
     * Id of the profile being viewed, read once from the Intent; it is sent to both the info
     * request and the add/delete requests.
     */
    private String user_id;
    private TextView invite_drunk_friends;
    /**
     * Parsed server response, null until getFriendsInfo succeeds; onClick checks it before reading
     * the relationship code.
     */
    private UserDetailPageBean userInfo;
    private BarGameAdp mAdapter;// 酒局adapter
    /**
     * Side length in pixels of each album tile, a quarter of the screen width minus 12.
     */
    private int albumPicSize;
    private LinearLayout myself_pic_0;
    /**
     * Filled only after a successful info load, so opening the album before that passes a null
     * name.
     */
    private String user_name;
    private Dialog dialog;
    private DisplayMetrics outMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user_id = getIntent().getStringExtra("user_id");
        outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // With a 1080-pixel-wide screen this is 1080 / 4 - 12 = 258, so four tiles plus margins
        // fit across one row.
        albumPicSize = outMetrics.widthPixels / 4 - 12;
        setViewWithT(R.layout.act_myfriends_detail);
        setMainViewBackground(R.color.bg_regist_color);
        hideTitleBar();
        // Views must be bound before getFriendsInfo runs, because its callbacks write straight
        // into these fields.
        initID();
        // The adapter starts with no data; the game list is supplied later by initList once the
        // profile response arrives.
        mAdapter = new BarGameAdp(this, null);
        getFriendsInfo();
    }

    /**
     * getFriendsInfo 好友详情
     */
    private void getFriendsInfo() {
        String url = "http://client.service.example/user/infoV_1_5_0";
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        // String concatenation turns a missing extra into the text "null" rather than failing
        // here.
        params.put("user_id", user_id + "");
        WLog.d(TAG, "req:" + params.toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                // Only a "200" code is handled; any other code, like an HTTP failure, leaves the
                // page empty with nothing shown to the user.
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    userInfo = JSON.parseObject(base.getContent(), UserDetailPageBean.class);
                    UserBean item = userInfo.getUser();
                    // 好友头像
                    mAbImageDownloader.setWidth(180);
                    mAbImageDownloader.setHeight(180);
                    mAbImageDownloader.setLoadingImage(R.drawable.bar_game_img_loading);
                    // Sex 0 picks the boy placeholder and any other value the girl one, the same
                    // split used for the colour and label further down.
                    if (item.getSex() == 0) {
                        mAbImageDownloader.setErrorImage(R.drawable.boy_icon);// 设置图片
                        mAbImageDownloader.setNoImage(R.drawable.boy_icon);// 设置图片
                    } else {
                        mAbImageDownloader.setErrorImage(R.drawable.gril_icon);
                        mAbImageDownloader.setNoImage(R.drawable.gril_icon);
                    }
                    mAbImageDownloader.display(friends_icon, item.getImg_url());
                    // 好友名称
                    friends_user_info_signature.setText("" +
                            item.getName());
                    user_name = item.getName();
                    // 关注状态
                    if (!userInfo.isMe) {
                        changeFollowStatus(userInfo);
                    } else {
                        // 查看自己的 不显示 您好友的状态
                        fllew_status.setVisibility(View.GONE);
                        invite_drunk_friends.setVisibility(View.GONE);
                    }

                    // 好友生日及性别
                    if (item.getBirth().contains("-")) {
                        // Keeps everything after the first "-", so a year-month-day value shows
                        // only month-day; a birth value without "-" leaves the text unchanged.
                        friends_user_info_brithday.setText(item.getBirth().substring(
                                item.getBirth().indexOf("-") + 1));
                    }
                    if (item.getSex() == 0) {
                        sex_birth_ll.setBackgroundColor(getResources().getColor(R.color.man));
                    } else {
                        sex_birth_ll.setBackgroundColor(getResources().getColor(R.color.woman));
                    }
                    friends_user_info_sex.setText(item.getSex() == 0 ? "男" : "女");
                    // 好友星座
                    friends_user_info_constellation.setText(item.getConstellation());
                    tv_unfriends_num.setText(userInfo.getFriendsCount() + "");
                    // 酒局数
                    tv_unbargrame_num.setText(userInfo.getGamesCount() + "");
                    // 好友相册
                    if (userInfo.getAlbumList() != null && userInfo.getAlbumList().size() != 0) {
                        mAbImageDownloader.setWidth(albumPicSize);
                        mAbImageDownloader.setHeight(albumPicSize);
                        mAbImageDownloader
                                .setLoadingImage(R.drawable.friends_detail_pic_count);
                        mAbImageDownloader
                                .setErrorImage(R.drawable.friends_detail_pic_count);

                        // Each index up to 2 fills one thumbnail. Case 2 has no break, so it also
                        // runs the case 3 block that sizes the count tile and shows the album
                        // count. With three photos, i = 2 fills the third image and then the count
                        // tile. With five photos, i = 3 runs that block again and i = 4 goes to
                        // default. With one or two photos the count tile is never set up.
                        for (int i = 0; i < userInfo.getAlbumList().size(); i++) {
                            switch (i) {
                                case 0:
                                    mAbImageDownloader.display(myself_pic_1, userInfo.getAlbumList()
                                            .get(i).getImg_url());
                                    break;
                                case 1:
                                    mAbImageDownloader.display(myself_pic_2, userInfo.getAlbumList()
                                            .get(i).getImg_url());
                                    break;
                                case 2:
                                    mAbImageDownloader.display(myself_pic_3, userInfo.getAlbumList()
                                            .get(i).getImg_url());
                                case 3:
                                    // The count tile is a TextView, so its layout params are
                                    // resized to the same square as the image tiles before the
                                    // count text is set.
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) myself_pic_4.getLayoutParams();
                                    lp.width = albumPicSize;
                                    lp.height = albumPicSize;
                                    myself_pic_4.setLayoutParams(lp);
                                    myself_pic_4.setBackground(getResources().getDrawable(R.drawable.friends_detail_pic_count));
                                    myself_pic_4.setText(userInfo.getAlbumCount() + "");
                                    break;
                                default:
                                    break;
                            }
                        }
                        myself_pic_0.setVisibility(View.VISIBLE);
                    } else {
                        // 隐藏相册区
                        myself_pic_0.setVisibility(View.GONE);
                    }
                    // The game list is bound only on a "200" response; otherwise the list keeps no
                    // adapter.
                    mAdapter.initList(userInfo.getGameList());
                    listView_bargame.setAdapter(mAdapter);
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
     * 根据好友关系更新状态按钮
     *
     * @param userInfo
     */
    public void changeFollowStatus(final UserDetailPageBean userInfo) {

        // Relationship codes as handled here: 0 shows an active "+好友" button that sends an add
        // request, 1 shows non-clickable waiting text with a transparent background, and 2 shows a
        // button that asks to confirm a delete. Any other value leaves the button as it was.
        switch (userInfo.getIsMyFriend()) {
            case 0:
                fllew_status.setText("+好友");
                fllew_status.setClickable(true);
                fllew_status.setBackgroundResource(R.drawable.myself_follewstatus_start_bg);
                fllew_status.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrDeleteFriend(userInfo, 1);
                    }
                });
                break;
            case 1:
                // Clearing the text first, then setting it again after the background change,
                // leaves the view showing only "等待验证".
                fllew_status.setText("");
                fllew_status.setBackground(getResources().getDrawable(android.R.color.transparent));
                fllew_status.setClickable(false);
                fllew_status.setText("等待验证");

                break;
            case 2:
                fllew_status.setText("");
                fllew_status.setClickable(true);
                fllew_status.setBackgroundResource(R.drawable.follew_status);

                fllew_status.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 0 is passed through confirmDeleteFriend to addOrDeleteFriend, where
                        // any flag other than 1 selects the delete endpoint.
                        confirmDeleteFriend(userInfo, 0);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * 设置好友关系
     *
     * @param userInfo
     */
    protected void addOrDeleteFriend(final UserDetailPageBean userInfo, final int flag) {
        // 添加为好友或删除好友
        String url = flag == 1 ? "http://client.service.example/friend/add"
                : "http://client.service.example/friend/delete";
        // Only the target user id is sent; the current user is identified by LData.CLIENT_ID.
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        params.put("des_user_id", user_id + "");
        WLog.d(TAG, "req:" + params.toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    // A successful add sets the code to 1 (pending), not 2, and a delete sets it
                    // to 0. changeFollowStatus then redraws the button from the same userInfo
                    // object that onClick reads.
                    userInfo.setIsMyFriend(flag == 1 ? 1 : 0);
                    changeFollowStatus(userInfo);
                } else {
                    // Server-side refusals are shown as a toast, while transport failures in
                    // onFailure are only logged.
                    showToast(base.getMessage());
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
     * Looks up every view used by the page and attaches the click handlers; it must run after the
     * layout is set in onCreate.
     */
    private void initID() {
        bt_back = (TextView) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);

        friends_icon = (ImageView) findViewById(R.id.friends_icon);
        friends_user_info_signature = (TextView) findViewById(R.id.friends_user_info_signature);

        fllew_status = (TextView) findViewById(R.id.fllew_status);

        sex_birth_ll = (LinearLayout) findViewById(R.id.sex_birth_ll);
        friends_user_info_sex = (TextView) findViewById(R.id.friends_user_info_sex);
        friends_user_info_brithday = (TextView) findViewById(R.id.friends_user_info_brithday);
        friends_user_info_constellation = (TextView) findViewById(R.id.friends_user_info_constellation);

        tv_unfriends_num = (TextView) findViewById(R.id.tv_unfriends_num);
        tv_unbargrame_num = (TextView) findViewById(R.id.tv_unbargrame_num);

        myself_pic_1 = (ImageView) findViewById(R.id.myself_pic_1);
        myself_pic_2 = (ImageView) findViewById(R.id.myself_pic_2);
        myself_pic_3 = (ImageView) findViewById(R.id.myself_pic_3);
        myself_pic_4 = (TextView) findViewById(R.id.myself_pic_4);
        myself_pic_0 = (LinearLayout) findViewById(R.id.myself_pic_0);
        myself_pic_0.setOnClickListener(this);

        invite_drunk_friends = (TextView) findViewById(R.id.invite_drunk_friends);
        // A null client id is treated as not logged in here, so the invite button is hidden from
        // the start.
        if (LData.CLIENT_ID == null) {
            invite_drunk_friends.setVisibility(View.GONE);
        }
        invite_drunk_friends.setOnClickListener(this);

        listView_bargame = (NoScrollListview) findViewById(R.id.listView_bargame);
        listView_bargame.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is cast to BarGameBean, and its id is passed to the game detail
                // screen.
                BarGameBean item = (BarGameBean) mAdapter.getItem(position);
                startActivity(new Intent(MyFriendsDetailAct.this, BarGameDetailAct.class).putExtra(
                        "bar_game_id", item.getId()));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myself_pic_0:
                startActivity(new Intent(this, MyPicAct.class).putExtra("user_name", user_name).putExtra(
                        "user_id", user_id));
                overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
                break;
            case R.id.invite_drunk_friends:
                // Guards against taps before the profile has loaded, since the branch below reads
                // the relationship code.
                if (userInfo == null) break;
                switch (userInfo.getIsMyFriend()) {
                    // Not yet friends: shows a centred confirm dialog whose confirm button sends
                    // the add request (flag 1) and then dismisses it.
                    case 0:
                        // 创建dialog;
                        final View view = View
                                .inflate(MyFriendsDetailAct.this, R.layout.dialog_addfriend,
                                        null);
                        dialog = new Dialog(MyFriendsDetailAct.this);
                        dialog.setContentView(view);
                        // The window attributes are edited and then written back with
                        // setAttributes, so the size changes only take effect on that later call.
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        // The dialog is four fifths of getPhoneWidth() wide and one fifth of
                        // getPhoneHeight() tall.
                        lp.width = getPhoneWidth() * 4 / 5;
                        lp.height = getPhoneHeight() / 5;
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                        dialog.getWindow().setAttributes(lp);
                        final TextView report_confirm = (TextView) view.findViewById(R.id.report_confirm);
                        TextView report_cancel = (TextView) view.findViewById(R.id.report_cancel);
                        report_confirm.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                addOrDeleteFriend(userInfo, 1);
                                dialog.dismiss();
                            }
                        });
                        report_cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                        break;
                    case 1:
                        // Code 1 means a request is still pending, so only a toast is shown and
                        // nothing is sent.
                        showToast("对方还没有同意您的添加\n好友请求，不要着急");
                        break;
                    case 2:
                        // Code 2 (friends) opens the game-creation screen, with extras telling it
                        // to use flag "0" and that it was opened from this activity.
                        startActivity(new Intent(MyFriendsDetailAct.this, ReleaseBarGameAAct.class).putExtra("flag", "0")
                                .putExtra("MyFriendsDetailAct", "MyFriendsDetailAct"));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
                        break;
                    default:
                        break;
                }

                break;
            case R.id.bt_back:
                finish();
                overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the avatar-chooser layout as a bottom sheet: the album button becomes the delete
     * button and the camera button is hidden. Without a client id, it opens the login screen
     * instead.
     */
    private void confirmDeleteFriend(final UserDetailPageBean userInfo, final int flag) {
        if (LData.CLIENT_ID != null) {
            mDeleteFriendView = getLayoutInflater().inflate(R.layout.view_choose_avatar, null);
            Button deleteButton = (Button) mDeleteFriendView.findViewById(R.id.choose_album);
            Button cancelButton = (Button) mDeleteFriendView.findViewById(R.id.choose_cancel);
            Button camButton = (Button) mDeleteFriendView.findViewById(R.id.choose_cam);

            // 隐藏掉拍照按钮
            camButton.setVisibility(View.GONE);

            deleteButton.setText("解除好友关系");
            cancelButton.setText("取消");

            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the request starts, so the progress bar from
                    // addOrDeleteFriend is not covered by the sheet.
                    closeDialog();
                    addOrDeleteFriend(userInfo, flag);
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                }
            });

            // showDialog and closeDialog come from the base activity and are paired here for this
            // one sheet.
            showDialog(mDeleteFriendView, Gravity.BOTTOM);
        } else {
            startActivity(new Intent(this, LoginMainAct.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
        }
    }

}
