/*
 * Binds a list of game comments to rows showing the avatar, name, time, a master badge, an
 * optional uploaded image and comment text that collapses to four lines behind a toggle. The first
 * time a comment is bound, getView estimates whether the toggle is needed by measuring the text's
 * one-line pixel width against contentWidth. It caches the answer in the comment's moreStatu so
 * later binds skip the measuring. A per-row menu opens a bottom dialog offering delete for the
 * user's own comments or report for others. Both post the comment id, remove the item locally when
 * the code is "200", and call OnCommentListItemListener when the request finishes. initList must
 * run before the adapter is shown, because getCount and addList use the list without a null check.
 */
package com.hj.ibar.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hj.ibar.R;
import com.hj.ibar.activity.WBaseAct;
import com.hj.ibar.bean.BarGameComment;
import com.hj.ibar.bean.res.NormalRes;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.WLog;
import com.hj.ibar.utils.http.AbRequestParams;
import com.hj.ibar.utils.http.AbStringHttpResponseListener;
import com.hj.ibar.utils.image.AbImageDownloader;
import com.hj.ibar.view.RoundImageView;

import java.util.ArrayList;

public class BarGameCommentAdp extends BaseAdapter implements OnClickListener {

    private ArrayList<BarGameComment> list;
    private WBaseAct mAct = null;
    /**
     * Reassigned on every getView call to the menu icon of the row being bound. It is only used
     * inside that call to attach the menu click listener.
     */
    private ImageView comment_item_modify;

    /**
     * Pixel width taken as the comment text's line width, which is the screen width minus 56dp.
     * measureLineCount divides the measured text width by it.
     */
    private int contentWidth;

    /**
     * Holds the holder of the row bound most recently, not a per-row value. The layout callback
     * registered in getView reads this field when it runs.
     */
    private ViewHolder holder;

    public BarGameCommentAdp(WBaseAct act, OnCommentListItemListener listener) {
        mAct = act;
        this.listener = listener;
        // Example: a 1080px-wide screen at density 3 gives 1080 - 168 = 912px.
        contentWidth = getScreenWidth(mAct) - dipToPX(act, 56);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 首次加载和清空数据重新加载的时候调用
     */
    public void initList(ArrayList<BarGameComment> list) {
        // Stores the caller's list itself without calling notifyDataSetChanged, so later adds and
        // removes here change the caller's list too.
        setList(list);
    }

    /**
     * 新增数据的时候调用
     * 
     * @param list
     */
    public void addList(ArrayList<BarGameComment> list) {
        // Appends to the list set by initList and then refreshes the view once, after all items
        // are added.
        for (BarGameComment item : list) {
            getList().add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据的时候调用
     */
    public void clearList() {
        // Skips the refresh when no list has been set yet.
        if (getList() != null) {
            getList().clear();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The views are inflated and looked up only for a new row. The holder is kept in the row's
        // tag and reused when Android recycles the row.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_game_comlist_item, parent,
                    false);

            holder.comment_item_icon = (RoundImageView) convertView.findViewById(R.id.comment_item_icon);
            holder.comment_item_name = (TextView) convertView.findViewById(R.id.comment_item_name);
            holder.comment_item_time = (TextView) convertView.findViewById(R.id.comment_item_time);
            holder.comment_item_tip_lv = (ImageView) convertView.findViewById(R.id.comment_item_tip_lv);
            holder.comment_upload_img = (ImageView) convertView.findViewById(R.id.comment_upload_img);

            // Registered once per inflated row and left registered. Its callback reads the width
            // of whichever holder is in the field at that moment and keeps no result.
            ViewTreeObserver viewTreeObserver = holder.comment_upload_img.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 这里会在View的measure 和 layout过程结束后回调
                    holder.comment_upload_img.getWidth();
                }
            });

            holder.myself_line_1 = (ImageView) convertView.findViewById(R.id.myself_line_1);
            holder.quanwen_tv = (TextView) convertView.findViewById(R.id.quanwen_tv);
            holder.comment_content_tv = (TextView) convertView.findViewById(R.id.comment_content_tv);
            holder.comment_content_tv1 = (TextView) convertView.findViewById(R.id.comment_content_tv1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind because it is not cached in the holder.
        comment_item_modify = (ImageView) convertView.findViewById(R.id.comment_item_modify);

        final BarGameComment item = getList().get(position);

        holder.comment_content_tv.setText(item.getContent());

        // measureLineCount writes 1 or 2 into the item, so only the first bind of a comment does
        // the measuring.
        if (item.getMoreStatu() == 0) {
            // 0:未计算过不知道状态；1：直接显示全部内容，没有查看全文
            // 2：超过三行，需要计算查看全文
            measureLineCount(holder.quanwen_tv, holder.comment_content_tv, item.getContent(), item);

        } else if (item.getMoreStatu() == 1) {
            holder.quanwen_tv.setVisibility(View.GONE);
        } else {
            holder.quanwen_tv.setVisibility(View.VISIBLE);
        }
        // The label and the line limit both come from the item's isMore flag. A recycled row
        // therefore shows this comment's expanded or collapsed state, using 100 lines as the
        // expanded limit.
        holder.quanwen_tv.setText(item.isMore() ? "收起" : "全文");
        holder.comment_content_tv.setMaxLines(item.isMore() ? 100 : 4);
        // The tags carry the position and the content view so the click handler can find the
        // comment and the text view from the clicked view alone.
        holder.quanwen_tv.setTag(R.id.quanwen_tv, position);
        holder.quanwen_tv.setTag(R.id.item_cricle, holder.comment_content_tv);

        holder.quanwen_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.quanwen_tv) {
                    // 收起全文处理
                    int childIndex = (Integer) v.getTag(R.id.quanwen_tv);
                    // Reads the same list that getList returns, indexed by the position stored in
                    // the tag.
                    BarGameComment comment = list.get(childIndex);
                    TextView tv = (TextView) v;
                    TextView contentView = (TextView) v.getTag(R.id.item_cricle);

                    // Flips the stored flag and updates both views in place without
                    // notifyDataSetChanged. The flag is what restores this state when the row is
                    // bound again.
                    if (!comment.isMore()) {
                        comment.setMore(true);
                        tv.setText("收起");

                        contentView.setMaxLines(100);

                    } else {
                        comment.setMore(false);
                        tv.setText("全文");
                        contentView.setMaxLines(4);

                    }

                }
            }
        });

        // A new downloader is created on every bind. The avatar is requested at 90x90 with type 1.
        final AbImageDownloader imageDownloader = new AbImageDownloader(mAct.getApplicationContext());
        imageDownloader.setType(1);
        imageDownloader.setWidth(90);
        imageDownloader.setHeight(90);

        imageDownloader.display(holder.comment_item_icon, item.getUser_img_url());
        holder.comment_item_name.setText(item.getUser_name());
        holder.comment_item_time.setText(item.getCreate_time());
        // The badge is hidden first so a recycled row does not keep it from an earlier master
        // comment. It is shown again only when is_master is 1.
        holder.comment_item_tip_lv.setVisibility(View.GONE);

        if (item.getIs_master() == 1) {
            holder.comment_item_tip_lv.setVisibility(View.VISIBLE);
        }

        // The image area appears only for a non-null, non-empty URL and is set to GONE otherwise.
        if (item.getComment_img_url() != null && !item.getComment_img_url().equals("")) {
            final int screenWidth = mAct.getPhoneWidth();
            holder.comment_upload_img.setVisibility(View.VISIBLE);

            // The click handler shares this row's downloader and resizes it to full screen width
            // before loading the image into a new ImageView shown as a centred dialog.
            holder.comment_upload_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ImageView imageView = new ImageView(mAct);

                    imageDownloader.setType(1);
                    imageDownloader.setWidth(screenWidth);
                    imageDownloader.setHeight(200);

                    imageDownloader.display(imageView, item.getComment_img_url());
                    mAct.showDialogArMn(imageView, true, Gravity.CENTER);
                }
            });

            imageDownloader.setType(1);
            // The thumbnail is requested 100px narrower than the screen. On a 1080px screen it is
            // requested at 980x200.
            imageDownloader.setWidth(screenWidth - 100);
            imageDownloader.setHeight(200);
            imageDownloader.display(holder.comment_upload_img, item.getComment_img_url());
        } else {
            holder.comment_upload_img.setVisibility(View.GONE);
        }

        // Builds a fresh bottom menu on each tap. The buttons shown depend on whether the comment
        // is the user's own.
        comment_item_modify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = View.inflate(mAct, R.layout.view_choose_ismycomment, null);
                Button b_offence = (Button) view.findViewById(R.id.b_offence);
                Button b_delete = (Button) view.findViewById(R.id.b_delete);
                Button b_cancel = (Button) view.findViewById(R.id.b_cancel);

                b_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAct.closeDialog();
                    }
                });
                // 判断是否为自己的评论，1：是自己的评论，其他：不是自己的评论
                if (item.getIs_my_comment() == 1) {
                    // The report button is hidden. Delete calls deleteMyComment, whose onFinish
                    // closes this dialog.
                    b_offence.setVisibility(View.GONE);
                    b_delete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteMyComment(item);
                        }
                    });
                    mAct.showDialog(view, Gravity.BOTTOM);
                } else {
                    // The delete button is hidden. Report closes this menu and opens a separate
                    // report dialog sized to the screen.
                    b_delete.setVisibility(View.GONE);
                    b_cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAct.closeDialog();
                        }
                    });
                    b_offence.setOnClickListener(new OnClickListener() {

                        private Dialog dialog;

                        @Override
                        public void onClick(View v) {
                            mAct.closeDialog();

                            View view = View.inflate(mAct, R.layout.dialog_report, null);
                            dialog = new Dialog(mAct);
                            dialog.setContentView(view);
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            // The report dialog is 4/5 of the screen width and 1/5 of its height.
                            // A 1080x1920 screen gives 864x384.
                            lp.width = mAct.getPhoneWidth() * 4 / 5;
                            lp.height = mAct.getPhoneHeight() / 5;
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL); // 此处可以设置dialog显示的位置
                            dialog.getWindow().setAttributes(lp);

                            TextView report_confirm = (TextView) view.findViewById(R.id.report_confirm);
                            TextView report_cancel = (TextView) view.findViewById(R.id.report_cancel);

                            report_confirm.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The report dialog is dismissed right after the request is
                                    // started, without waiting for the server's response.
                                    reportComment(item);
                                    dialog.dismiss();
                                }
                            });

                            report_cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    mAct.closeDialog();
                                }
                            });

                            dialog.show();
                        }
                    });

                    mAct.showDialog(view, Gravity.BOTTOM);
                }
            }
        });
        return convertView;
    }

    private void measureLineCount(TextView more, TextView content, String c, BarGameComment item) {

        Log.e("line", "moreStatu===" + item.getMoreStatu());

        System.out.println("内容====" + item.getContent());

        // The whole text is measured as one line in the content view's paint, and integer division
        // counts how many full contentWidth spans it fills. With contentWidth 912, a 3000px text
        // gives 3, which is not above 3, so the status is 1 and there is no toggle. A 3700px text
        // gives 4, so the status is 2. Newlines and word wrapping are not counted, so this is an
        // estimate.
        int width = (int) getTextViewLength(content, c);

        if (width / contentWidth > 3) {
            item.setMoreStatu(2);
            more.setVisibility(View.VISIBLE);
        } else {
            item.setMoreStatu(1);
            more.setVisibility(View.GONE);
        }

    }

    /**
     * Set in the constructor and may be null. It is checked before each call.
     */
    private OnCommentListItemListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

    /**
     * 删除自己的评论
     * 
     * @param item
     */
    private void deleteMyComment(final BarGameComment item) {
        // Posts the client id and the comment id. The list is changed only when the response code
        // is "200".
        String url = "http://client.bar-app.example/game/comment/delete";
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        params.put("bar_game_comment_id", item.getId() + "");

        WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());

        mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(((WBaseAct) mAct).TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                // On "200" the item is removed by equality and the list refreshes. Otherwise the
                // server message is shown as a toast for type "1" or "-1" and only logged for any
                // other type.
                if (base.getCode().equals("200")) {
                    mAct.showToast("删除成功");
                    list.remove(item);
                    notifyDataSetChanged();
                } else if (base.getType().equals("1")) {
                    mAct.showToast(base.getMessage());
                } else if (base.getType().equals("-1")) {
                    mAct.showToast(base.getMessage());
                } else {
                    WLog.d(((WBaseAct) mAct).TAG, "msg:" + base.getMessage());
                }
            }

            @Override
            public void onStart() {
                mAct.showProgressBar();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                mAct.showToast("删除失败");
            }

            // Closes the progress bar and any open dialog, then calls onCommentDelete. Nothing
            // here checks whether the delete succeeded.
            @Override
            public void onFinish() {
                mAct.closeProgressBar();
                mAct.closeDialog();
                if (listener != null) {
                    listener.onCommentDelete();
                }
            }
        });

    }

    /**
     * 举报
     * 
     * @param item
     */
    private void reportComment(final BarGameComment item) {
        // Sends the same parameters as delete. On a "200" code the reported comment is removed
        // from the local list as well.
        String url = "http://client.bar-app.example/game/comment/report";
        AbRequestParams params = new AbRequestParams();
        params.put("client_id", LData.CLIENT_ID);
        params.put("bar_game_comment_id", item.getId() + "");

        WLog.d(((WBaseAct) mAct).TAG, "req:" + params.toString());

        mAct.mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                WLog.d(((WBaseAct) mAct).TAG, "res:" + content);
                NormalRes base = JSON.parseObject(content, NormalRes.class);
                if (base.getCode().equals("200")) {
                    list.remove(item);
                    notifyDataSetChanged();

                    mAct.showToast("举报成功");
                } else {
                    mAct.showToast(base.getMessage());
                }
            }

            @Override
            public void onStart() {
                mAct.showProgressBar();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            // As with delete, this calls onCommentDelete without checking the outcome of the
            // report.
            @Override
            public void onFinish() {
                mAct.closeProgressBar();
                mAct.closeDialog();
                if (listener != null) {
                    listener.onCommentDelete();
                }
            }
        });

    }

    public ArrayList<BarGameComment> getList() {
        return list;
    }

    /**
     * Replaces the list without refreshing the view.
     */
    public void setList(ArrayList<BarGameComment> list) {
        this.list = list;
    }

    class ViewHolder {
        // 评论列表
        RoundImageView comment_item_icon;
        TextView comment_item_name;
        TextView comment_item_time;
        ImageView comment_item_tip_lv;
        ImageView comment_upload_img;
        ImageView myself_line_1;
        TextView comment_content_tv;
        TextView comment_content_tv1;
        TextView quanwen_tv;
    }

    /**
     * 得到textView的长度
     * 
     * @param textView
     * @return
     */
    public static float getTextViewLength(TextView textView, String text) {
        // Returns the pixel width of the text drawn on a single line at the view's current paint
        // settings. The view's own width plays no part.
        TextPaint paint = textView.getPaint();
        float textLength = paint.measureText(text);
        return textLength;
    }

    /**
     * 根据手机分辨率从dp转成px
     * 
     * @param context
     * @param dpValue
     * @return
     */
    public static int dipToPX(Context context, float dpValue) {
        // Converts dp to pixels with the display density, and the cast drops the fraction. At
        // density 3, 56dp gives 168px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Implemented by the host. It is called when a delete or report request finishes, whatever the
     * result.
     */
    public interface OnCommentListItemListener {
        /**
         * 删除评论
         */
        public void onCommentDelete();
    }
}
