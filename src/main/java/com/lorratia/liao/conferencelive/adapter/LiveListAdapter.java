/*
 * Shows conference live entries in a RecyclerView, taken from the first LivesBean of the given
 * list: its live, preview and playback lists are laid end to end as one sequence. Row 0 uses the
 * head layout for the first entry of that sequence, and every later row uses the item layout.
 * onBindViewHolder maps each position to a list and an index, fills in the poster, sponsor, place,
 * viewer count, title and time, and styles the action button for that state. Live and playback
 * buttons open LiveVideoActivity or VideoActivity with the entry as an extra. Preview buttons
 * query SubscribeStatePresenter, which is built with this adapter as its CheckSubscribeView, and
 * unsubscribed ones book through LiveDetailDialog and LiveSubscribePresenter.
 */
package com.lorratia.liao.conferencelive.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.lorratia.liao.baselibrary.view.recycler_view.RecyclerViewHolder;
import com.lorratia.liao.conferencelive.R;
import com.lorratia.liao.conferencelive.activity.LoginActivity;
import com.lorratia.liao.conferencelive.bean.BaseBean;
import com.lorratia.liao.conferencelive.bean.CheckSubscribeBean;
import com.lorratia.liao.conferencelive.bean.LivesBean;
import com.lorratia.liao.conferencelive.bean.SponsorBean;
import com.lorratia.liao.conferencelive.presenter.LiveSubscribePresenter;
import com.lorratia.liao.conferencelive.presenter.SubscribeStatePresenter;
import com.lorratia.liao.conferencelive.view.BaseResultView;
import com.lorratia.liao.conferencelive.view.CheckSubscribeView;
import com.lorratia.liao.conferencelive.utils.BroadcastUtils;
import com.lorratia.liao.conferencelive.utils.CircleImage;
import com.lorratia.liao.conferencelive.utils.DisplayUtils;
import com.lorratia.liao.conferencelive.utils.LiveDetailDialog;
import com.lorratia.liao.conferencelive.utils.LivePosterIv;
import com.lorratia.liao.conferencelive.utils.NumberFormatUtils;
import com.lorratia.liao.conferencelive.utils.SingleButtonDialog;
import com.lorratia.liao.conferencelive.utils.TimeRangeFormatter;
import com.lorratia.liao.conferencelive.utils.video.live.LiveVideoActivity;
import com.lorratia.liao.conferencelive.utils.video.video.VideoActivity;
import com.lorratia.liao.conferencelive.utils.view.RoundedCornersTransform;
import com.lorratia.liao.framelibrary.utils.AppPrefs;

import java.util.List;

/**
 * Uses the plain RecyclerView.ViewHolder as its holder type, so onBindViewHolder checks each
 * holder with instanceof before casting. It also implements CheckSubscribeView, so it can be
 * handed to SubscribeStatePresenter as the target for subscription results.
 */
public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CheckSubscribeView{
    /**
     * Marks the head row. getItemViewType returns this value only for position 0. Every other
     * position gets whatever the superclass returns, which is 0 for an unmodified
     * RecyclerView.Adapter, so the two values never collide.
     */
    private final int headViewType = 1;
    /**
     * Only element 0 is ever read, by both getItemCount and onBindViewHolder. Any further elements
     * are ignored. The reference is stored as given, so changes to the caller's list show up here
     * once the adapter is notified.
     */
    private List<LivesBean> lives;
    /**
     * Used as an Activity for overridePendingTransition after every navigation. Passing a context
     * that is not an Activity makes those clicks throw ClassCastException.
     */
    private Context mContext;
    /**
     * Replaced with a new presenter on every preview bind, so it only refers to the one made for
     * the most recently bound preview row.
     */
    private SubscribeStatePresenter subscribePresenter;
    /**
     * Holds the most recently opened subscribe dialog. The success callback dismisses whatever
     * this field refers to when it runs.
     */
    private LiveDetailDialog subscribeDialog;

    /**
     * Stores both references without reading them. Nothing is validated until getItemCount or
     * onBindViewHolder runs.
     */
    public LiveListAdapter(List<LivesBean> lives, Context context) {
        this.lives = lives;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Delegates to createItemHolder, which has the narrower RecyclerViewHolder return type.
        // This lets both holder classes share that base type.
        return createItemHolder(viewGroup, viewType);
    }

    /**
     * Inflates with attachToRoot false. The parent supplies the layout params, and RecyclerView
     * attaches the view itself; attaching here as well would add it twice.
     */
    public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == headViewType) {
            return new LiveHeadHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_live_head_itme,parent,false));
        }
        // Any view type other than headViewType falls through to the item layout.
        return new LiveItemHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_live_layout_item,parent,false));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first adapter position is the head, whichever of the three lists supplies its
        // entry.
        if (position == 0) {
            return headViewType;
        }
        // Every non-head row shares the single item view type, so item holders of any state can be
        // recycled into any other state.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bound entry is always element 0 of lives. Position indexes the live, preview and
        // playback lists joined in that order. For example, with 2 live, 3 preview and 1 playback
        // entries, positions 0 to 5 map to live[0] (head), live[1], preview[0], preview[1],
        // preview[2] and playback[0].
        final LivesBean livesBean = lives.get(0);
        // Re-derives the type from the position rather than from the holder. That is why the
        // instanceof checks below guard the casts.
        int type = getItemViewType(position);

        // Head row: exactly one of the following branches runs. The first non-empty list among
        // live, preview and playback supplies the head entry.
        if (type == headViewType) {
            if (holder instanceof LiveHeadHolder){
                final LiveHeadHolder headHolder = (LiveHeadHolder) holder;
                // A reused holder first drops the previous row's sponsor (a row without one shows
                // the layout's default avatar and no company) and its button's tag, so a late
                // subscription check for a previous preview row leaves this row alone.
                Glide.clear(headHolder.avatarIv);
                headHolder.avatarIv.setImageResource(R.drawable.default_icon);
                headHolder.companyTv.setText("");
                headHolder.watchButton.setTag(null);
                // getLive(), getPreview() and getPlayback() are dereferenced before any null
                // check, so all three lists must be non-null.
                if (livesBean.getLive().size() > 0){
                    if (livesBean != null){
                        final List<LivesBean.LiveBean> live = livesBean.getLive();
                        if(live.size() > 0){
                            // Placeholder and error both use live_default_bg, so a slow or failed
                            // load still shows that background. centerCrop fills the poster view.
                            if (live.get(0).getPoster_img() != null){
                                Glide.with(mContext).load(live.get(0).getPoster_img()) //设置图片路径
                                        .placeholder(R.drawable.live_default_bg)
                                        .error(R.drawable.live_default_bg)
                                        .centerCrop()
                                        .into(headHolder.posterIv);
                            }

                            // The sponsor field is a JSON array text. It is parsed with fastjson
                            // into SponsorBean objects, and only the first sponsor is shown.
                            if (live.get(0).getSponsor() != null){
                                // Position is 0 in the head branch, so live.get(position) is the
                                // same entry as live.get(0) checked above.
                                List<SponsorBean> sponsorBeanList = JSONArray.parseArray(live.get(position).getSponsor(),SponsorBean.class);
                                // A null or empty parse result leaves the default avatar and empty
                                // company set at the top of this branch.
                                if (sponsorBeanList != null){
                                    if (sponsorBeanList.size() > 0){
                                        // The avatar gets a centerCrop and then
                                        // RoundedCornersTransform with 6 as its argument.
                                        // default_icon is shown while the image loads and if it
                                        // fails.
                                        Glide.with(mContext).load(sponsorBeanList.get(0).getAvatar()) //设置图片路径
                                                .placeholder(R.drawable.default_icon)
                                                .error(R.drawable.default_icon)
                                                .centerCrop()
                                                .transform(new RoundedCornersTransform(mContext,6))
                                                .into(headHolder.avatarIv);
                                        if (sponsorBeanList.get(0).getCompany() != null){
                                            headHolder.companyTv.setText(sponsorBeanList.get(0).getCompany());
                                        }
                                    }
                                }
                            }
                            // getArea() is dereferenced without a null check, so each entry must
                            // carry an area object. A null simple name leaves addressTv as it was.
                            if (live.get(0).getArea().getSimple_name() != null){
                                headHolder.addressTv.setText(live.get(0).getArea().getSimple_name());
                            }
                            // The viewer count is made visible again here because a recycled
                            // holder may have been hidden by the preview branch.
                            headHolder.watchNumberTv.setVisibility(View.VISIBLE);
                            // A null count is shown as the literal "0". Otherwise
                            // NumberFormatUtils decides the display text.
                            if (live.get(0).getLive_view_number() != null){
                                headHolder.watchNumberTv.setText(NumberFormatUtils.formatNumber(live.get(0).getLive_view_number()));
                            }else {
                                headHolder.watchNumberTv.setText("0");
                            }
                            if (live.get(0).getSubject() != null){
                                headHolder.titleTv.setText(live.get(0).getSubject());
                            }
                            // The head uses formatRange, while item rows use formatRangeCompact
                            // for the same start and end times.
                            headHolder.timeTv.setText(TimeRangeFormatter.formatRange(live.get(0).getStart_time(),live.get(0).getEnd_time()));
                            headHolder.stateIv.setImageResource(R.drawable.liveing_state);
                            ((GradientDrawable) headHolder.watchButton.getBackground()).setStroke(DisplayUtils.dpToPx(mContext, 1), Color.parseColor("#D03C3C"));
                            headHolder.watchButton.setTextColor(Color.parseColor("#D03C3C"));
                            // Uses false, the narrower padding that fits the four-character label
                            // set just below.
                            setButtonPadding(false,headHolder.watchButton);
                            headHolder.watchButton.setText("立即观看");
                            headHolder.videoStartView.setVisibility(View.VISIBLE);

                            // Replaces any listener left on a recycled button, so the button opens
                            // the live player for whatever entry is first at click time.
                            headHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Re-reads the live list when clicked, not at bind time. If
                                    // the list has emptied since binding, the click does nothing
                                    // instead of throwing.
                                    if (livesBean.getLive().size() > 0){
                                        Intent intent = new Intent();
                                        // LiveVideoActivity gets the entry under the "StartBean"
                                        // key.
                                        intent.putExtra("StartBean",livesBean.getLive().get(0));
                                        intent.setClass(mContext,LiveVideoActivity.class);
                                        mContext.startActivity(intent);
                                        ((Activity)mContext).overridePendingTransition(R.anim.activity_start,0);
                                    }
                                }
                            });
                        }
                    }
                }else if (livesBean.getPreview().size() > 0){
                    // Preview head: the first preview entry fills the head when the live list is
                    // empty.
                    if (livesBean != null){
                        final List<LivesBean.LiveBean> preview = livesBean.getPreview();
                        if(preview.size() > 0){
                            if (preview.get(0).getPoster_img() != null){
                                Glide.with(mContext).load(preview.get(0).getPoster_img()) //设置图片路径
                                        .placeholder(R.drawable.live_default_bg)
                                        .error(R.drawable.live_default_bg)
                                        .centerCrop()
                                        .into(headHolder.posterIv);
                            }
                            if (preview.get(0).getSponsor() != null){
                                // Position is 0 here too, so this is the same preview entry as
                                // preview.get(0).
                                List<SponsorBean> sponsorBeanList = JSONArray.parseArray(preview.get(position).getSponsor(), SponsorBean.class);
                                if (sponsorBeanList != null){
                                    if (sponsorBeanList.size() > 0){
                                        Glide.with(mContext).load(sponsorBeanList.get(0).getAvatar()) //设置图片路径
                                                .placeholder(R.drawable.default_icon)
                                                .error(R.drawable.default_icon)
                                                .centerCrop()
                                                .transform(new RoundedCornersTransform(mContext,6))
                                                .into(headHolder.avatarIv);
                                        if (sponsorBeanList.get(0).getCompany() != null){
                                            headHolder.companyTv.setText(sponsorBeanList.get(0).getCompany());
                                        }
                                    }

                                }
                            }
                            // A preview has no viewers to show, so the count view is hidden. Its
                            // text is still set, though, so switching the holder back to live or
                            // playback shows a current value.
                            headHolder.watchNumberTv.setVisibility(View.GONE);
                            if (preview.get(0).getLive_view_number() != null){
                                headHolder.watchNumberTv.setText(NumberFormatUtils.formatNumber(preview.get(0).getLive_view_number()));
                            }else {
                                headHolder.watchNumberTv.setText("0");
                            }
                            if (preview.get(0).getArea().getSimple_name() != null){
                                headHolder.addressTv.setText(preview.get(0).getArea().getSimple_name());
                            }
                            if (preview.get(0).getSubject() != null){
                                headHolder.titleTv.setText(preview.get(0).getSubject());
                            }
                            headHolder.timeTv.setText(TimeRangeFormatter.formatRange(preview.get(0).getStart_time(),preview.get(0).getEnd_time()));
                            // Hides the video start marker, which the live and playback head
                            // branches show.
                            headHolder.videoStartView.setVisibility(View.GONE);
                            // The state icon and the button colour both come from the preview
                            // state, and they differ from the live and playback branches.
                            headHolder.stateIv.setImageResource(R.drawable.live_wait_state_bg);
                            ((GradientDrawable) headHolder.watchButton.getBackground()).setStroke(DisplayUtils.dpToPx(mContext, 1), Color.parseColor("#0195ff"));
                            headHolder.watchButton.setTextColor(Color.parseColor("#0195ff"));

                            // A fresh presenter is made per bind with this adapter as its
                            // CheckSubscribeView. The call below hands over the preview's live id
                            // together with this row's button, and showSubscribeState takes a
                            // TextView to restyle.
                            subscribePresenter = new SubscribeStatePresenter(mContext,this);
                            subscribePresenter.checkSubscribe(livesBean.getPreview().get(position).getLive_id(),headHolder.watchButton);
                            // Bound data gives the first label before any checkSubscribe result
                            // arrives. The Boolean is unboxed by the if, so getIs_subscribe must
                            // not return null.
                            final Boolean is_subscribe = livesBean.getPreview().get(position).getIs_subscribe();
                            final LivesBean.LiveBean liveBean = livesBean.getPreview().get(position);
                            // Subscribed: wider padding for the three-character label, and no new
                            // click listener is attached here.
                            if (is_subscribe){
                                setButtonPadding(true,headHolder.watchButton);
                                headHolder.watchButton.setText("已预约");
                            }else {
                                // Unsubscribed: the label has the narrow padding, and clicking
                                // starts the booking flow below.
                                headHolder.watchButton.setText("立即预约");
                                setButtonPadding(false,headHolder.watchButton);
                                headHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Booking needs a logged-in user. Otherwise LoginActivity
                                        // is opened instead of the dialog, and nothing is booked.
                                        if (AppPrefs.isLoggedIn(mContext)){
                                            // A new dialog is made on each click and stored in the
                                            // shared field, replacing the reference to any earlier
                                            // one.
                                            subscribeDialog = new LiveDetailDialog(mContext,liveBean);
                                            subscribeDialog.setOnOkClickListener(new SingleButtonDialog.SingleOkListener() {
                                                @Override
                                                public void onOkClick(View v) {
                                                    // Runs only when the dialog's OK button is pressed.
                                                    // A new LiveSubscribePresenter is made each time,
                                                    // and it reports back through this anonymous
                                                    // BaseResultView.
                                                    new LiveSubscribePresenter(mContext).subscribe(liveBean.getLive_id(), new BaseResultView() {
                                                        @Override
                                                        public void showMessage(String s) {
                                                        }

                                                        @Override
                                                        public void onSuccess(BaseBean bean) {
                                                            // On success the dialog closes and a local
                                                            // "REFRESH_LIVE_DATA" action broadcast is sent. The
                                                            // list itself is not changed here; any receiver of
                                                            // that action has to reload it.
                                                            subscribeDialog.dismiss();
                                                            BroadcastUtils.sendActionBroadcast(mContext, "REFRESH_LIVE_DATA");
                                                        }

                                                        // On failure the callback does nothing, so the
                                                        // dialog stays open and the button keeps its
                                                        // unsubscribed label. showMessage and hideProgress
                                                        // are likewise left empty.
                                                        @Override
                                                        public void onFailure(BaseBean bean) {

                                                        }

                                                        @Override
                                                        public void hideProgress() {

                                                        }
                                                    });
                                                }
                                            });
                                            subscribeDialog.show();
                                        }else {
                                            // The login screen gets the same enter animation as
                                            // the other screens opened from this list.
                                            mContext.startActivity(new Intent(mContext,LoginActivity.class));
                                            ((Activity)mContext).overridePendingTransition(R.anim.activity_start,0);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }else if (livesBean.getPlayback().size()>0){
                    // Playback head: reached only when both the live and preview lists are empty.
                    if (livesBean != null){
                        final List<LivesBean.LiveBean> playback = livesBean.getPlayback();
                        if(playback.size() > 0){
                            if (playback.get(0).getPoster_img() != null){
                                Glide.with(mContext).load(playback.get(0).getPoster_img()) //设置图片路径
                                        .placeholder(R.drawable.live_default_bg)
                                        .error(R.drawable.live_default_bg)
                                        .centerCrop()
                                        .into(headHolder.posterIv);
                            }

                            if (playback.get(0).getSponsor() != null){
                                // Position is 0 here, so this parses the sponsor of
                                // playback.get(0).
                                List<SponsorBean> sponsorBeanList = JSONArray.parseArray(playback.get(position).getSponsor(),SponsorBean.class);
                                if (sponsorBeanList != null){
                                    if (sponsorBeanList.size() > 0){
                                        Glide.with(mContext).load(sponsorBeanList.get(0).getAvatar()) //设置图片路径
                                                .placeholder(R.drawable.default_icon)
                                                .error(R.drawable.default_icon)
                                                .centerCrop()
                                                .transform(new RoundedCornersTransform(mContext,6))
                                                .into(headHolder.avatarIv);
                                        if (sponsorBeanList.get(0).getCompany() != null){
                                            headHolder.companyTv.setText(sponsorBeanList.get(0).getCompany());
                                        }
                                    }
                                }
                            }
                            headHolder.watchNumberTv.setVisibility(View.VISIBLE);
                            if (playback.get(0).getLive_view_number() != null){
                                headHolder.watchNumberTv.setText(NumberFormatUtils.formatNumber(playback.get(0).getLive_view_number()));
                            }else {
                                headHolder.watchNumberTv.setText("0");
                            }
                            if (playback.get(0).getArea().getSimple_name() != null){
                                headHolder.addressTv.setText(playback.get(0).getArea().getSimple_name());
                            }
                            if (playback.get(0).getSubject() != null){
                                headHolder.titleTv.setText(playback.get(0).getSubject());
                            }
                            headHolder.timeTv.setText(TimeRangeFormatter.formatRange(playback.get(0).getStart_time(),playback.get(0).getEnd_time()));
                            // Playback shows the video start marker and the viewer count, like the
                            // live head.
                            headHolder.videoStartView.setVisibility(View.VISIBLE);
                            headHolder.stateIv.setImageResource(R.drawable.live_end_state_bg);
                            ((GradientDrawable) headHolder.watchButton.getBackground()).setStroke(DisplayUtils.dpToPx(mContext, 1), Color.parseColor("#ffa800"));
                            setButtonPadding(false,headHolder.watchButton);
                            headHolder.watchButton.setTextColor(Color.parseColor("#ffa800"));
                            // On click, the first playback entry is read again at that moment and
                            // sent to VideoActivity under the "EndBean" key.
                            headHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.putExtra("EndBean",livesBean.getPlayback().get(0));
                                    intent.setClass(mContext,VideoActivity.class);
                                    mContext.startActivity(intent);
                                    ((Activity)mContext).overridePendingTransition(R.anim.activity_start,0);

                                }
                            });
                            // The label is set after the listener, unlike the live branch. The
                            // order makes no difference to what is shown.
                            headHolder.watchButton.setText("观看回放");
                        }
                    }
                }
            }
        }else {
            // Item rows: the position range decides which of the three lists the entry comes from.
            if (holder instanceof LiveItemHolder){
                final LiveItemHolder itemHolder = (LiveItemHolder) holder;
                // A reused holder first drops the previous row's sponsor (a row without one shows
                // the layout's default avatar and no company) and its button's tag, so a late
                // subscription check for a previous preview row leaves this row alone.
                Glide.clear(itemHolder.avatarIv);
                itemHolder.avatarIv.setImageResource(R.drawable.default_icon);
                itemHolder.companyTv.setText("");
                itemHolder.watchButton.setTag(null);
                // Live items occupy positions 1 up to live.size() - 1, because position 0 is the
                // head. For example, with 3 live entries, positions 1 and 2 land here and use
                // live[1] and live[2] directly.
                if (position > 0 && position < livesBean.getLive().size()){
                    if (livesBean.getLive().size() > 0){
                        final List<LivesBean.LiveBean> live = livesBean.getLive();
                        if (livesBean != null){
                            if (live.size() > 0){
                                // Item posters also get the rounded-corner transform, which the
                                // head poster does not.
                                if (live.get(position).getPoster_img() != null){
                                    Glide.with(mContext).load(live.get(position).getPoster_img()) //设置图片路径
                                            .placeholder(R.drawable.live_default_bg)
                                            .error(R.drawable.live_default_bg)
                                            .centerCrop()
                                            .transform(new RoundedCornersTransform(mContext,6))
                                            .into(itemHolder.posterIv);
                                }
                                if (live.get(position).getSponsor() != null){
                                    List<SponsorBean> sponsorBeanList = JSONArray.parseArray(live.get(position).getSponsor(), SponsorBean.class);
                                    if (sponsorBeanList != null){
                                        if(sponsorBeanList.size() > 0){
                                            Glide.with(mContext).load(sponsorBeanList.get(0).getAvatar()) //设置图片路径
                                                    .placeholder(R.drawable.default_icon)
                                                    .error(R.drawable.default_icon)
                                                    .centerCrop()
                                                    .transform(new RoundedCornersTransform(mContext,6))
                                                    .into(itemHolder.avatarIv);
                                            if (sponsorBeanList.get(0).getCompany() != null){
                                                itemHolder.companyTv.setText(sponsorBeanList.get(0).getCompany());
                                            }
                                        }
                                    }
                                }
                                // As in the head, getArea() must be non-null for every live entry.
                                if (live.get(position).getArea().getSimple_name() != null){
                                    itemHolder.addressTv.setText(live.get(position).getArea().getSimple_name());
                                }
                                // Made visible again because a recycled preview holder may have
                                // hidden it.
                                itemHolder.watchNumberTv.setVisibility(View.VISIBLE);
                                if (live.get(position).getLive_view_number() != null){
                                    itemHolder.watchNumberTv.setText(NumberFormatUtils.formatNumber(live.get(position).getLive_view_number()));
                                }else {
                                    itemHolder.watchNumberTv.setText("0");
                                }
                                if (live.get(position).getSubject() != null){
                                    itemHolder.titleTv.setText(live.get(position).getSubject());
                                }
                                // Item rows use formatRangeCompact where the head uses
                                // formatRange.
                                itemHolder.timeTv.setText(TimeRangeFormatter.formatRangeCompact(live.get(position).getStart_time(),live.get(position).getEnd_time()));
                                // Item rows use the small state icons, which differ from the
                                // head's.
                                itemHolder.stateIv.setImageResource(R.drawable.small_live_lives);
                                ((GradientDrawable) itemHolder.watchButton.getBackground()).setStroke(DisplayUtils.dpToPx(mContext, 1), Color.parseColor("#D03C3C"));

                                setButtonPadding(false,itemHolder.watchButton);
                                itemHolder.watchButton.setTextColor(Color.parseColor("#D03C3C"));
                                itemHolder.watchButton.setText("立即观看");
                                // The click reads live.get(position) using the position captured
                                // at bind time. It therefore relies on the row being rebound
                                // whenever the list changes.
                                itemHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        intent.putExtra("StartBean",livesBean.getLive().get(position));
                                        intent.setClass(mContext,LiveVideoActivity.class);
                                        mContext.startActivity(intent);
                                        ((Activity)mContext).overridePendingTransition(R.anim.activity_start,0);

                                    }
                                });
                            }
                        }
                    }
                }else if (position >= livesBean.getLive().size() && position < livesBean.getLive().size() + livesBean.getPreview().size()){
                    // Preview items cover positions live.size() up to live.size() + preview.size()
                    // - 1. When the live list is empty this range also contains 0, but position 0
                    // is handled by the head branch, so preview[0] never appears as an item twice.
                    if (livesBean.getPreview().size() > 0 ){
                        // For example, with 2 live and 3 preview entries, positions 2, 3 and 4
                        // give previewIndex 0, 1 and 2.
                        final int previewIndex = position - livesBean.getLive().size();
                        final List<LivesBean.LiveBean> preview = livesBean.getPreview();
                        if (livesBean != null){
                            if(preview.size() > 0){
                                if (preview.get(previewIndex).getPoster_img() != null){
                                    Glide.with(mContext).load(preview.get(previewIndex).getPoster_img()) //设置图片路径
                                            .placeholder(R.drawable.live_default_bg)
                                            .error(R.drawable.live_default_bg)
                                            .centerCrop()
                                            .transform(new RoundedCornersTransform(mContext,6))
                                            .into(itemHolder.posterIv);
                                }
                                if (preview.get(previewIndex).getSponsor() != null){
                                    List<SponsorBean> sponsorBeanList = JSONArray.parseArray(preview.get(previewIndex).getSponsor(), SponsorBean.class);
                                    if (sponsorBeanList != null){
                                        if(sponsorBeanList.size() > 0){
                                            Glide.with(mContext).load(sponsorBeanList.get(0).getAvatar()) //设置图片路径
                                                    .placeholder(R.drawable.default_icon)
                                                    .error(R.drawable.default_icon)
                                                    .centerCrop()
                                                    .transform(new RoundedCornersTransform(mContext,6))
                                                    .into(itemHolder.avatarIv);
                                            if (sponsorBeanList.get(0).getCompany() != null){
                                                itemHolder.companyTv.setText(sponsorBeanList.get(0).getCompany());
                                            }
                                        }
                                    }
                                }
                                if (preview.get(previewIndex).getArea().getSimple_name() != null){
                                    itemHolder.addressTv.setText(preview.get(previewIndex).getArea().getSimple_name());
                                }
                                // Hidden for previews, but the count is still written so a later
                                // live or playback bind finds a sensible value.
                                itemHolder.watchNumberTv.setVisibility(View.GONE);
                                if (preview.get(previewIndex).getLive_view_number() != null){
                                    itemHolder.watchNumberTv.setText(NumberFormatUtils.formatNumber(preview.get(previewIndex).getLive_view_number()));
                                }else {
                                    itemHolder.watchNumberTv.setText("0");
                                }
                                if (preview.get(previewIndex).getSubject() != null){
                                    itemHolder.titleTv.setText(preview.get(previewIndex).getSubject());
                                }
                                itemHolder.timeTv.setText(TimeRangeFormatter.formatRangeCompact(preview.get(previewIndex).getStart_time(),preview.get(previewIndex).getEnd_time()));
                                itemHolder.stateIv.setImageResource(R.drawable.small_live_preview);
                                ((GradientDrawable) itemHolder.watchButton.getBackground()).setStroke(DisplayUtils.dpToPx(mContext, 1), Color.parseColor("#0195ff"));
                                itemHolder.watchButton.setTextColor(Color.parseColor("#0195ff"));

                                // The field is replaced again for each preview row. checkSubscribe
                                // gets this row's live id and its button, so each result is tied
                                // to the button it was asked for.
                                subscribePresenter = new SubscribeStatePresenter(mContext,this);
                                subscribePresenter.checkSubscribe(livesBean.getPreview().get(previewIndex).getLive_id(),itemHolder.watchButton);
                                // Must not be null, because the if below unboxes it.
                                final Boolean is_subscribe = livesBean.getPreview().get(previewIndex).getIs_subscribe();
                                final LivesBean.LiveBean liveBean = livesBean.getPreview().get(previewIndex);
                                if (is_subscribe){
                                    setButtonPadding(true,itemHolder.watchButton);
                                    itemHolder.watchButton.setText("已预约");
                                }else {
                                    setButtonPadding(false,itemHolder.watchButton);
                                    itemHolder.watchButton.setText("立即预约");
                                    itemHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Same login gate as the head preview. Only logged-in
                                            // users see the booking dialog.
                                            if (AppPrefs.isLoggedIn(mContext)) {
                                                subscribeDialog = new LiveDetailDialog(mContext, liveBean);
                                                subscribeDialog.setOnOkClickListener(new SingleButtonDialog.SingleOkListener() {
                                                    @Override
                                                    public void onOkClick(View v) {
                                                        // The subscription request is made only after OK in
                                                        // the dialog, using the live id of the entry
                                                        // captured at bind time.
                                                        new LiveSubscribePresenter(mContext).subscribe(liveBean.getLive_id(), new BaseResultView() {
                                                            @Override
                                                            public void showMessage(String s) {
                                                            }

                                                            @Override
                                                            public void onSuccess(BaseBean bean) {
                                                                // Dismisses the dialog the field currently refers
                                                                // to, then sends the same refresh broadcast as the
                                                                // head.
                                                                subscribeDialog.dismiss();
                                                                BroadcastUtils.sendActionBroadcast(mContext,"REFRESH_LIVE_DATA");
                                                            }

                                                            @Override
                                                            public void onFailure(BaseBean bean) {

                                                            }

                                                            @Override
                                                            public void hideProgress() {

                                                            }
                                                        });
                                                    }
                                                });
                                                subscribeDialog.show();
                                            }else {
                                                mContext.startActivity(new Intent(mContext,LoginActivity.class));
                                                ((Activity)mContext).overridePendingTransition(R.anim.activity_start,0);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }else if (position >= livesBean.getLive().size() + livesBean.getPreview().size()
                        && position < livesBean.getLive().size() + livesBean.getPreview().size()
                        + livesBean.getPlayback().size()){
                    if (livesBean.getPlayback().size() > 0 ){
                        // Subtracts both earlier lists. For example, with 2 live, 3 preview and 2
                        // playback entries, positions 5 and 6 give playbackIndex 0 and 1.
                        final int playbackIndex = position - livesBean.getLive().size() - livesBean.getPreview().size();

                        final List<LivesBean.LiveBean> playback = livesBean.getPlayback();
                        if (livesBean != null){
                            if(playback.size() > 0){
                                // playbackIndex stays below playback.size() because the enclosing
                                // range check caps position at the sum of all three sizes.
                                if (playback.get(playbackIndex).getPoster_img() != null){
                                    Glide.with(mContext).load(playback.get(playbackIndex).getPoster_img()) //设置图片路径
                                            .placeholder(R.drawable.live_default_bg)
                                            .error(R.drawable.live_default_bg)
                                            .centerCrop()
                                            .transform(new RoundedCornersTransform(mContext,6))
                                            .into(itemHolder.posterIv);
                                }
                                if (playback.get(playbackIndex).getSponsor() != null){
                                    List<SponsorBean> sponsorBeanList = JSONArray.parseArray(playback.get(playbackIndex).getSponsor(),SponsorBean.class);
                                    if (sponsorBeanList != null){
                                        if(sponsorBeanList.size() > 0){
                                            Glide.with(mContext).load(sponsorBeanList.get(0).getAvatar()) //设置图片路径
                                                    .placeholder(R.drawable.default_icon)
                                                    .error(R.drawable.default_icon)
                                                    .centerCrop()
                                                    .transform(new RoundedCornersTransform(mContext,6))
                                                    .into(itemHolder.avatarIv);
                                            if (sponsorBeanList.get(0).getCompany() != null){
                                                itemHolder.companyTv.setText(sponsorBeanList.get(0).getCompany());
                                            }
                                        }
                                    }
                                }
                                if (playback.get(playbackIndex).getArea().getSimple_name() != null){
                                    itemHolder.addressTv.setText(playback.get(playbackIndex).getArea().getSimple_name());
                                }
                                // Playback items show the viewer count, as live items do.
                                itemHolder.watchNumberTv.setVisibility(View.VISIBLE);
                                if (playback.get(playbackIndex).getLive_view_number() != null){
                                    itemHolder.watchNumberTv.setText(NumberFormatUtils.formatNumber(playback.get(playbackIndex).getLive_view_number()));
                                }else {
                                    itemHolder.watchNumberTv.setText("0");
                                }
                                if (playback.get(playbackIndex).getSubject() != null){
                                    itemHolder.titleTv.setText(playback.get(playbackIndex).getSubject());
                                }
                                // Compact time range, as for the other item states.
                                itemHolder.timeTv.setText(TimeRangeFormatter.formatRangeCompact(playback.get(playbackIndex).getStart_time(),playback.get(playbackIndex).getEnd_time()));
                                itemHolder.stateIv.setImageResource(R.drawable.small_live_playback);
                                ((GradientDrawable) itemHolder.watchButton.getBackground()).setStroke(DisplayUtils.dpToPx(mContext, 1), Color.parseColor("#ffa800"));
                                itemHolder.watchButton.setTextColor(Color.parseColor("#ffa800"));
                                setButtonPadding(false,itemHolder.watchButton);
                                setButtonPadding(false,itemHolder.watchButton);
                                itemHolder.watchButton.setText("观看回放");

                                // The button opens VideoActivity with this row's playback entry
                                // under the "EndBean" key. The head uses the same key, so the
                                // activity reads both the same way.
                                itemHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        // playbackIndex is final and captured at bind time, so the
                                        // click opens the entry this row was bound with.
                                        intent.putExtra("EndBean",livesBean.getPlayback().get(playbackIndex));
                                        intent.setClass(mContext,VideoActivity.class);
                                        mContext.startActivity(intent);
                                        ((Activity)mContext).overridePendingTransition(R.anim.activity_start,0);

                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 unless lives holds at least one element and element 0 is non-null.
        int count = 0;
        // The right-hand test reduces to lives.size() >= 1, because the left side has already
        // ruled out null. So an empty list gives a count of 0, and onBindViewHolder's lives.get(0)
        // is never reached.
        if(lives != null && (lives == null || lives.size()>=1)){
            // A null first element also gives 0 rows.
            if (lives.get(0) == null){
                count = 0;
            }else {
                // The count is the sum of the three list sizes. For example, 2 + 3 + 1 gives 6
                // rows, with the head taking the first. All three lists must be non-null here.
                int i = lives.get(0).getLive().size() + lives.get(0).getPreview().size();
                count = i + lives.get(0).getPlayback().size();
            }
        }
        return count;
    }

    @Override
    public void showMessage(String s) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showSubscribeState(CheckSubscribeBean bean, TextView watchButton) {
        // Applies a subscription result to the given button. The padding is chosen from the same
        // flag that picks the label.
        boolean isSubscribe = bean.isIs_subscribe();
        setButtonPadding(isSubscribe,watchButton);
        if (isSubscribe){
            // A subscribed button stops taking clicks. The unsubscribed branch only resets the
            // label and leaves clickability as it was.
            watchButton.setClickable(false);
            watchButton.setText("已预约");
        }else {
            watchButton.setText("立即预约");
        }

    }

    /**
     * The subscribed label "已预约" is one character shorter than "立即预约" or "立即观看", and it gets 14dp
     * side padding instead of 6dp. Top and bottom stay 3dp in both cases. Values pass through
     * DisplayUtils.dpToPx, so they scale with screen density.
     */
    private void setButtonPadding(boolean isSubscribe, TextView view) {
        if (isSubscribe){
            view.setPadding(DisplayUtils.dpToPx(mContext, 14.0F),
                    DisplayUtils.dpToPx(mContext, 3.0F),
                    DisplayUtils.dpToPx(mContext, 14.0F),
                    DisplayUtils.dpToPx(mContext, 3.0F));
        }else {
            view.setPadding(DisplayUtils.dpToPx(mContext, 6.0F),
                    DisplayUtils.dpToPx(mContext, 3.0F),
                    DisplayUtils.dpToPx(mContext, 6.0F),
                    DisplayUtils.dpToPx(mContext, 3.0F));
        }
    }

    /**
     * Holds the head row's views, and adds a video start marker that LiveItemHolder does not have.
     */
    class LiveHeadHolder extends RecyclerViewHolder {
        private CircleImage avatarIv;
        private TextView companyTv,titleTv,timeTv,addressTv;
        private ImageView stateIv;
        /**
         * Looked up but not read anywhere in this adapter.
         */
        private View layoutView;
        private LivePosterIv posterIv;
        private TextView watchButton,watchNumberTv;
        private View videoStartView;

        public LiveHeadHolder(View itemView){
            super(itemView);
            posterIv = itemView.findViewById(R.id.head_poster_iv);
            titleTv = itemView.findViewById(R.id.head_live_title);
            timeTv = itemView.findViewById(R.id.head_live_time);
            addressTv = itemView.findViewById(R.id.head_live_address);
            companyTv = itemView.findViewById(R.id.head_company_tv);
            // Stored as a CircleImage, so the head layout's view must be of that class.
            avatarIv = itemView.findViewById(R.id.head_avatar);
            stateIv = itemView.findViewById(R.id.head_live_state);
            layoutView = itemView.findViewById(R.id.head_layout);
            watchButton = itemView.findViewById(R.id.watch_head_button);
            videoStartView = itemView.findViewById(R.id.video_start);
            // Uses the same id as the item layout. That causes no clash because each holder
            // searches only its own itemView.
            watchNumberTv = itemView.findViewById(R.id.live_watch_number); // 观看人数
            avatarIv.applyShadow();
        }
    }

    /**
     * Holds the item row's views. It has the same fields as the head except for the video start
     * marker, so the item branches never touch that view.
     */
    class LiveItemHolder extends RecyclerViewHolder {
        private CircleImage avatarIv; // 头像
        private TextView companyTv,titleTv,timeTv,addressTv;
        private ImageView stateIv;
        /**
         * Looked up but not read anywhere in this adapter.
         */
        private View layoutView;
        private TextView watchButton,watchNumberTv;
        private LivePosterIv posterIv;

        public LiveItemHolder(View itemView){
            super(itemView);

            posterIv = itemView.findViewById(R.id.poster_iv);
            titleTv = itemView.findViewById(R.id.live_title);
            timeTv = itemView.findViewById(R.id.live_time);
            addressTv = itemView.findViewById(R.id.live_address);
            companyTv = itemView.findViewById(R.id.company_tv);
            // Both holders keep this view as a CircleImage, so the layouts must use that view class
            // or the assignment throws ClassCastException.
            avatarIv = itemView.findViewById(R.id.avatar_iv);// 头像
            stateIv = itemView.findViewById(R.id.live_state);
            // Its background is cast to GradientDrawable during binding, so watch_button needs a
            // shape drawable background in the item layout.
            watchButton = itemView.findViewById(R.id.watch_button);
            layoutView = itemView.findViewById(R.id.live_layout);
            watchNumberTv = itemView.findViewById(R.id.live_watch_number); // 观看人数

        }
    }
}
