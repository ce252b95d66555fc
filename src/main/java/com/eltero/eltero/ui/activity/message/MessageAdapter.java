/*
 * Turns a list of chat messages into list rows. Each getView call casts one list entry to
 * MessageItem and copies its fields into adapter-wide fields. It then shows one of three sections
 * of the same inflated layout: an info row for types 8 and 9, a right-hand bubble for outgoing
 * messages, or a left-hand bubble for incoming ones. It fills in text, status icon, avatar, sender
 * name or a media preview, building missing thumbnails on the spot and starting the media service
 * for missing map images. openMedia and openAvatar act on a single MessageItem passed in and reuse
 * the same fields, so those fields only hold meaning within the call that last set them. The
 * unread banner depends on the order in which rows are bound, because its counter only grows.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.api.FileUtils;
import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.imageloader.AvatarLoader;
import com.eltero.eltero.imageloader.DrawableLoader;
import com.eltero.eltero.imageloader.MediaLoader;
import com.eltero.eltero.imageloader.ResourceLoader;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.ui.widget.AudioWidget;
import com.eltero.eltero.ui.widget.DisplayWidget;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.EmojiParser;
import com.eltero.eltero.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Beyond the list, the per-message fields below carry no lasting state: every bind and every
 * openMedia or openAvatar call overwrites them.
 */
public final class MessageAdapter extends BaseAdapter {

    private static String TAG = MessageAdapter.class.getSimpleName();

    /**
     * dd/MM/yyyy strings for the day the adapter was built and the day before. getView compares
     * each row's date text against them, so rows keep being labelled relative to the construction
     * day for as long as this adapter lives.
     */
    private String todayDate;
    private String yesterdayDate;
    /**
     * Two separate resource loaders: one for the outgoing delivery status icon, one for the
     * overlay icon drawn on media previews. Both take a drawable resource id.
     */
    private ResourceLoader statusIconLoader;
    private ResourceLoader iconLoader;

    private AvatarLoader avatarLoader;
    /**
     * mediaIconLoader puts a placeholder drawable, tagged with the message type, into a preview.
     * imageLoader loads thumbnail files into a preview. avatarLoader works from the sender id and
     * avatar value.
     */
    private DrawableLoader mediaIconLoader;
    private MediaLoader imageLoader;
    private Context context;
    /**
     * Raw list whose entries getView casts to MessageItem; getCount reports its size, so changes
     * to it need the usual adapter refresh before rows reflect them.
     */
    private List messages;
    private LayoutInflater inflater;

    /**
     * Last media path computed by getView or openMedia. On location rows it points at the map
     * image, not at the message's own file name.
     */
    private File mediaFile;

    /**
     * Scratch copies of the message being bound, rewritten at the top of every getView call and
     * partly by openMedia and openAvatar.
     */
    private int status;
    private long timestamp;
    private int messageType;
    private boolean isOwn;
    private boolean isGroup;
    private String nickname;
    private String senderId;
    private String avatarUrl;
    private String messageText;
    private String mediaFileName;
    private String thumbnailDir;
    /**
     * screenWidth is in pixels. maxBubbleWidth caps both text bubbles and is set once in the
     * constructor.
     */
    private int screenWidth;
    private int maxBubbleWidth;
    private boolean showAvatar;
    /**
     * msgId identifies the row for the unread banner and also names location map files.
     */
    private String msgId;
    private String displayName;
    /**
     * Copied from the item, then reduced in getView before it indexes the color table; the
     * reduction changes only this field, not the item.
     */
    private int colorIndex;
    /**
     * Number of unread rows after which the banner is placed, taken from the constructor's last
     * argument. Zero or less turns counting off.
     */
    private int unreadThreshold = 0;
    private int unreadCount = 0;
    /**
     * Ids already counted toward unreadCount, so scrolling a row out and back in does not count it
     * again.
     */
    private final Set<String> countedUnreadIds = new HashSet<String>();
    /**
     * msgId of the row carrying the banner, null until the count reaches the threshold. It is
     * assigned only when unreadCount equals unreadThreshold, and since the count only grows that
     * happens at most once.
     */
    private String unreadBannerMsgId;
    /**
     * A third of the screen width, sent as the requested size of map images.
     */
    private int thumbnailSize;

    private String mediaDir;
    /**
     * Set in openMedia to 0, 1 or 2, which its action switch reads as download, re-download or
     * view.
     */
    private int mediaState;
    /**
     * Overlay drawable for the current media row; 0 means the overlay is hidden.
     */
    private int iconResId = 0;

    /**
     * Creates the loaders and precomputes sizes and date strings from the given context.
     * showAvatar decides whether avatar views take space, and the last argument becomes
     * unreadThreshold. Everything runs in one try, so if a step throws, the fields after it keep
     * their default values and the error is only logged.
     */
    public MessageAdapter(Context context, List messages, boolean showAvatar, int i) {

        try {
            this.context = context;
            this.messages = messages;
            this.avatarLoader = new AvatarLoader(context);
            this.mediaIconLoader = new DrawableLoader();
            this.imageLoader = new MediaLoader(context);
            this.statusIconLoader = new ResourceLoader(context);
            this.iconLoader = new ResourceLoader(context);
            this.showAvatar = showAvatar;
            this.unreadThreshold = i;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            BitmapDrawable bd;
            // The contact avatar drawable is read only to learn its bitmap width. The overload
            // taking a theme exists from API 21; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= 21)
                bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_contact, null);
            else
                bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_contact);
            // The bubble leaves room for avatars: the screen width minus three avatar widths when
            // avatars are shown, minus one and a half otherwise. For a 1080 px screen and a 96 px
            // avatar that gives 1080 - 288 = 792 px or 1080 - 144 = 936 px, with integer division
            // on the half.
            if (showAvatar)
                maxBubbleWidth = screenWidth - bd.getBitmap().getWidth() * 3;
            else
                maxBubbleWidth = screenWidth - bd.getBitmap().getWidth() * 3 / 2;
            // For example 1080 / 3 = 360, which later becomes the "360x360" map size.
            thumbnailSize = screenWidth / 3;

            // Only the date is formatted, so it can be compared as text with the dd/MM/yyyy prefix
            // that getView cuts from each row's time.
            SimpleDateFormat todayyesterday = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            this.todayDate = todayyesterday.format(calendar.getTime());
            // Stepping the Calendar back one day crosses month and year boundaries correctly
            // before formatting yesterday's string.
            calendar.add(Calendar.DATE, -1);
            this.yesterdayDate = todayyesterday.format(calendar.getTime());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * One row per list entry, including info entries of types 8 and 9.
     */
    @Override
    public final int getCount() {
        return messages.size();
    }

    /**
     * Returns null for every position, so anything needing the message has to read the list
     * directly, as getView does.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so row ids cannot tell messages apart.
     */
    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or recycles a row view and binds the message at position. Every branch sets the
     * visibility of all three sections, because a recycled view still shows what its last message
     * left. Each handled path returns early; the final return is reached only after an exception
     * was caught and logged.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Thumbnail file for image and video rows; stays null until its name has been derived from
        // the media file name.
        File tempMediaThumb = null;
        ViewHolder holder;

        // The cast happens before the try, so an entry that is not a MessageItem throws to the
        // caller instead of being logged.
        MessageItem msgitem = (MessageItem) messages.get(position);
        // First use of a row: inflate the layout and cache every child view in a ViewHolder stored
        // as the view's tag, so later binds skip findViewById. Both text bubbles receive the same
        // maximum width here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_adapter, null);

            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            holder.rightDateTime = (TextView) convertView.findViewById(R.id.txt_right_datetime);
            holder.rightStatusIcon = (ImageView) convertView.findViewById(R.id.img_right_message_status);
            holder.rightWrapper = (LinearLayout) convertView.findViewById(R.id.ll_right_wrapper);
            holder.rightMessage = (EmojiconTextView) convertView.findViewById(R.id.txt_right_message);
            holder.rightMessage.setMaxWidth(maxBubbleWidth);
            holder.rightMediaFrame = (FrameLayout) convertView.findViewById(R.id.fl_right_media);
            holder.rightMedia = (ImageView) convertView.findViewById(R.id.img_right_media);
            holder.rightMediaPlay = (ImageView) convertView.findViewById(R.id.img_right_media_play);
            holder.rightMediaProgress = (ProgressBar) convertView.findViewById(R.id.img_right_media_progress);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.img_right_avatar);

            holder.leftWrapper = (LinearLayout) convertView.findViewById(R.id.ll_left);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.img_left_avatar);
            holder.leftMessage = (EmojiconTextView) convertView.findViewById(R.id.txt_left_message);
            holder.leftMessage.setMaxWidth(maxBubbleWidth);
            holder.leftMediaFrame = (FrameLayout) convertView.findViewById(R.id.fl_left_media);
            holder.leftMedia = (ImageView) convertView.findViewById(R.id.img_left_media);
            holder.leftMediaPlay = (ImageView) convertView.findViewById(R.id.img_left_media_play);
            holder.leftMediaProgress = (ProgressBar) convertView.findViewById(R.id.img_left_media_progress);
            holder.leftDateTime = (TextView) convertView.findViewById(R.id.txt_left_datetime);
            holder.leftName = (EmojiconTextView) convertView.findViewById(R.id.txt_left_name);

            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info);
            holder.infoMessage = (TextView) convertView.findViewById(R.id.txt_info_msg);
            holder.infoDateTime = (TextView) convertView.findViewById(R.id.txt_info_datetime);
            holder.unreadText = (TextView) convertView.findViewById(R.id.txt_unread_messages);

            convertView.setTag(holder);
        } else {
            // Recycled row: its holder comes back from the tag set when the view was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // The item is copied into adapter fields; from here on getView reads those fields
            // rather than msgitem, except for the listeners and neighbour checks.
            status = msgitem.sentStatus;
            messageType = msgitem.msgType;
            colorIndex = msgitem.colorIndex;
            // If this conversion throws, the outer catch logs it and the view is returned without
            // being rebound.
            timestamp = Long.valueOf(msgitem.timestamp);
            isOwn = msgitem.isOutgoing;
            isGroup = msgitem.isGroup;
            msgId = msgitem.msgId;
            displayName = msgitem.displayName;
            nickname = msgitem.nickName;
            senderId = msgitem.contactNumber;
            avatarUrl = msgitem.avatar;
            messageText = msgitem.message;
            mediaFileName = msgitem.fileName;

            String timestring = null;
            String displaydate;
            try {
                // The stored timestamp is treated as seconds, hence the multiplication by 1000 for
                // Date. The text before the first space is the date, the rest is the time; the
                // time itself contains a space before the am/pm marker, which is why only the
                // first space splits. A date equal to todayDate or yesterdayDate is replaced by
                // the localized today or yesterday label, and the label always ends with a newline
                // and the time.
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy h:mm aa");
                Date date = new Date(timestamp * 1000);
                String ptime = dateformat.format(date);
                String pdate = ptime.substring(0, ptime.indexOf(' '));
                timestring = ptime.substring(ptime.indexOf(' ') + 1);
                if (pdate.equalsIgnoreCase(todayDate))
                    displaydate = context.getResources().getString(R.string.today) + "\n" + timestring;
                else if (pdate.equalsIgnoreCase(yesterdayDate))
                    displaydate = context.getResources().getString(R.string.yesterday) + "\n" + timestring;
                else
                    displaydate = pdate + "\n" + timestring;
            } catch (Exception e) {
                DebugLog.logException(e);
                // A null label leaves the date views empty for this row instead of aborting the
                // whole bind.
                displaydate = null;
            }

            // Types 8 and 9 become full-width info rows and never reach the bubble code. Every
            // other type is a chat bubble, placed by isOwn.
            switch (messageType) {
                // Type 8 hides both bubbles and the time, showing only the message text.
                case 8:
                    holder.rightLayout.setVisibility(View.GONE);
                    holder.leftWrapper.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.unreadText.setVisibility(View.GONE);
                    holder.infoMessage.setText(messageText);
                    holder.infoDateTime.setVisibility(View.GONE);
                    // Clears any movement method the recycled text view may still hold.
                    holder.infoMessage.setMovementMethod(null);
                    return convertView;
                // Type 9 is the same info row with text and time in red, the time in parentheses,
                // in the form "(h:mm aa)".
                case 9:
                    holder.rightLayout.setVisibility(View.GONE);
                    holder.leftWrapper.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.infoMessage.setTextColor(context.getResources().getColor(R.color.red));
                    holder.infoDateTime.setTextColor(context.getResources().getColor(R.color.red));
                    holder.infoDateTime.setText("(" + timestring + ")");
                    holder.infoMessage.setText(messageText);
                    holder.unreadText.setVisibility(View.GONE);
                    holder.infoDateTime.setVisibility(View.VISIBLE);
                    holder.infoMessage.setMovementMethod(null);
                    return convertView;
                // The info row and the banner are hidden first; the banner is turned back on below
                // only for the row holding unreadBannerMsgId.
                default:
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.unreadText.setVisibility(View.GONE);
                    // Outgoing messages use the right section, which is the only one with a
                    // delivery status icon.
                    if (isOwn) { //Right Part
                        holder.rightDateTime.setText(displaydate);
                        holder.rightLayout.setVisibility(View.VISIBLE);
                        holder.leftWrapper.setVisibility(View.GONE);

                        // The avatar appears only on the first row of a run: at position 0, when
                        // the previous row's contactNumber differs ignoring case, or when the
                        // previous row is an info row of type 8 or 9. Later rows of the run use
                        // INVISIBLE so the bubble keeps its indent, whereas showAvatar false uses
                        // GONE and frees the space.
                        if (showAvatar) {
                            if (position == 0 || !(senderId.equalsIgnoreCase(((MessageItem) messages.get(position - 1)).contactNumber)) || ((MessageItem) messages.get(position - 1)).msgType == 9 || ((MessageItem) messages.get(position - 1)).msgType == 8) {
                                holder.rightAvatar.setVisibility(View.VISIBLE);
                                avatarLoader.loadAvatar(holder.rightAvatar, senderId, avatarUrl, null);
                                // A new listener per bind carries this row's item, replacing the
                                // one the recycled view held for another message.
                                holder.rightAvatar.setOnClickListener(new ItemClickListener(this, msgitem));
                            } else {
                                holder.rightAvatar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.rightAvatar.setVisibility(View.GONE);
                        }
                        // Show Message Status
                        holder.rightStatusIcon.setVisibility(View.VISIBLE);
                        // sentStatus 0 to 4 pick the offline, received, displayed, failed and
                        // loading drawables, and 5 hides the icon. Any other value leaves the icon
                        // showing whatever drawable the recycled view last had.
                        switch (status) {
                            case 0:
                                statusIconLoader.load(holder.rightStatusIcon, R.drawable.ic_chat_offline);
                                break;
                            case 1:
                                statusIconLoader.load(holder.rightStatusIcon, R.drawable.ic_chat_received);
                                break;
                            case 2:
                                statusIconLoader.load(holder.rightStatusIcon, R.drawable.ic_chat_displayed);
                                break;
                            case 3:
                                statusIconLoader.load(holder.rightStatusIcon, R.drawable.ic_chat_failed);
                                break;
                            case 4:
                                statusIconLoader.load(holder.rightStatusIcon, R.drawable.ic_chat_loading);
                                break;
                            case 5:
                                holder.rightStatusIcon.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        // The body depends on the type: 0 is text in a bubble, 1 is text without a
                        // background that always goes through the emoji parser, and any other type
                        // is a media preview.
                        switch (messageType) {
                            case 0:
                                holder.rightMediaFrame.setVisibility(View.GONE);
                                holder.rightMessage.setVisibility(View.VISIBLE);
                                holder.rightMessage.setBackgroundResource(R.drawable.bubble_right);
                                // The emoji parser runs only when the text has a '(' with a ')'
                                // somewhere after it. "see you (smile)" matches; "ok :)" has no
                                // '(' and is set as plain text.
                                if (messageText.matches("(.*\\(.*)(.*\\).*)"))
                                    holder.rightMessage.setText(EmojiParser.addEmojis(context.getApplicationContext(), messageText, messageType));
                                else
                                    holder.rightMessage.setText(messageText);
                                return convertView;
                            case 1:
                                holder.rightMediaFrame.setVisibility(View.GONE);
                                holder.rightMessage.setVisibility(View.VISIBLE);
                                // Resource id 0 removes any bubble background the recycled view
                                // kept.
                                holder.rightMessage.setBackgroundResource(0);
                                holder.rightMessage.setText(EmojiParser.addEmojis(context.getApplicationContext(), messageText, messageType));
                                return convertView;
                            default:
                                // Media rows get new click and long-click listeners on each bind;
                                // the long-click listener receives only the adapter, not the item.
                                // The text bubble is hidden and the preview frame shown.
                                holder.rightMedia.setOnClickListener(new ItemActionListener(this, msgitem));
                                holder.rightMedia.setOnLongClickListener(new ItemLongClickListener(this));
                                holder.rightMediaFrame.setVisibility(View.VISIBLE);
                                holder.rightMessage.setVisibility(View.GONE);
                                // The stored file name is appended directly to the type's media
                                // directory string to form the full path.
                                mediaDir = FileUtils.getMediaDirectory(messageType);
                                mediaFile = new File(mediaDir + mediaFileName);
                                String thumbnailName;
                                // Reset before the type switch; each case sets it only when an
                                // overlay is wanted, and the check after the switch hides the
                                // overlay when it is still 0.
                                iconResId = 0;
                                holder.rightMediaProgress.setVisibility(View.GONE);
                                switch (messageType) {
                                    case 2: // Image
                                        // A thumbnail lives in a thumbnail folder under the media
                                        // file's name with its extension replaced by .png, so
                                        // photo.jpg maps to photo.png. A preview is attempted only
                                        // when the full image exists; otherwise a camera
                                        // placeholder with a download overlay is shown.
                                        thumbnailDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/";
                                        if (mediaFile.exists()) {
                                            try {
                                                // lastIndexOf returns -1 for a name with no dot, and
                                                // substring then throws, which lands in the outer
                                                // catch and leaves the progress bar showing.
                                                thumbnailName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
                                                tempMediaThumb = new File(thumbnailDir + thumbnailName + ".png");
                                                if (tempMediaThumb.exists()) {
                                                    imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                    iconResId = 0;
                                                } else {
                                                    // No thumbnail yet: decode a downscaled bitmap of
                                                    // the image, pass it to createThumbnail, then load
                                                    // the expected .png path. The progress bar stays up
                                                    // unless that file exists once the call returns.
                                                    try {
                                                        Bitmap decodedBitmap = ImageUtils.decodeSampledBitmap(context, mediaFile);
                                                        ImageUtils.createThumbnail(thumbnailDir, mediaFile.getName(), decodedBitmap);
                                                        imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                        iconResId = 0;
                                                        holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                                        if (tempMediaThumb.exists()) {
                                                            iconResId = 0;
                                                            holder.rightMediaProgress.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception exception) {
                                                        // Any failure while building the thumbnail still
                                                        // asks the loader for the expected path and keeps
                                                        // the progress bar visible.
                                                        imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                        iconResId = 0;
                                                        holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } catch (Exception exception) {
                                                imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                iconResId = 0;
                                                holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // Full image not on disk: the camera placeholder goes
                                            // in through the drawable loader, tagged with type 2,
                                            // and the download overlay is chosen.
                                            if (Build.VERSION.SDK_INT >= 21)
                                                mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_camera, null), 2);
                                            else
                                                mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_camera), 2);
                                            iconResId = R.drawable.ic_av_download;
                                        }
                                        break;
                                    // Video follows the image flow, but builds the thumbnail from
                                    // a frame with ThumbnailUtils and puts a play overlay on the
                                    // preview once a thumbnail file exists. While the thumbnail is
                                    // still missing there is no overlay and the progress bar stays
                                    // up.
                                    case 4: // Video
                                        thumbnailDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/";
                                        if (mediaFile.exists()) {
                                            try {
                                                thumbnailName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
                                                tempMediaThumb = new File(thumbnailDir + thumbnailName + ".png");
                                                if (tempMediaThumb.exists()) {
                                                    imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                    iconResId = R.drawable.ic_av_play_over_video;
                                                } else {
                                                    try {
                                                        Bitmap decodedBitmap = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(), 2);
                                                        ImageUtils.createThumbnail(thumbnailDir, mediaFile.getName(), decodedBitmap);
                                                        imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                        iconResId = 0;
                                                        holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                                        if (tempMediaThumb.exists()) {
                                                            iconResId = R.drawable.ic_av_play_over_video;
                                                            holder.rightMediaProgress.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception exception) {
                                                        imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                        iconResId = 0;
                                                        holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } catch (Exception exception) {
                                                imageLoader.load(tempMediaThumb, holder.rightMedia);
                                                iconResId = 0;
                                                holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (Build.VERSION.SDK_INT >= 21)
                                                mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_video, null), 4);
                                            else
                                                mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_video), 4);
                                            iconResId = R.drawable.ic_av_download;
                                        }
                                        break;
                                    // Audio gets no thumbnail, only a fixed placeholder. A missing
                                    // file shows the download overlay, a file that exists but
                                    // cannot be read shows the progress bar, and a readable file
                                    // shows neither.
                                    case 3: // Audio
                                        if (Build.VERSION.SDK_INT >= 21)
                                            mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_audio, null), 3);
                                        else
                                            mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_audio), 3);
                                        if (!mediaFile.exists()) {
                                            iconResId = R.drawable.ic_av_download;
                                        } else {
                                            if (!mediaFile.canRead()) {
                                                iconResId = 0;
                                                holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                    // Voice notes follow the same three cases as audio, with the
                                    // voicemail placeholder.
                                    case 6: // Voice Note
                                        if (Build.VERSION.SDK_INT >= 21)
                                            mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_voicemail, null), 6);
                                        else
                                            mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_voicemail), 6);
                                        if (!mediaFile.exists()) {
                                            iconResId = R.drawable.ic_av_download;
                                        } else {
                                            if (!mediaFile.canRead()) {
                                                iconResId = 0;
                                                holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                    // Location rows store their map image as msgId plus .png in a
                                    // location folder; the message's file name holds the location
                                    // text instead. Brackets and spaces are stripped from it, so
                                    // "(12.5, 77.6)" becomes "12.5,77.6", and that string is sent
                                    // to the media service as "loc" with a size such as "360x360".
                                    case 7: // Location
                                        String mapFileName = msgId + ".png";
                                        mediaDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Location/";
                                        mediaFile = new File(mediaDir + mapFileName);
                                        String resolution = thumbnailSize + "x" + thumbnailSize;
                                        mediaFileName = mediaFileName.replaceAll("[()]", "");
                                        mediaFileName = mediaFileName.replaceAll(" ", "");

                                        // The location placeholder is loaded on every bind; the
                                        // map file is only checked to decide whether it has to be
                                        // requested.
                                        if (Build.VERSION.SDK_INT >= 21)
                                            mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_location, null), 7);
                                        else
                                            mediaIconLoader.load(holder.rightMedia, context.getResources().getDrawable(R.drawable.chat_location), 7);
                                        // An existing map file that Drawable.createFromPath cannot
                                        // decode (it returns null) is requested again, but only
                                        // while external storage is mounted.
                                        if (mediaFile.exists()) {
                                            try {
                                                Drawable mapDrawable = Drawable.createFromPath(mediaFile.toString());
                                                if (mapDrawable == null && ExternalStorage.isExternalStorageMounted()) {
                                                    Intent elteroMediaService = new Intent(context, ElteroMediaService.class);
                                                    elteroMediaService.putExtra("MODE", 1);
                                                    elteroMediaService.putExtra("mapFileName", mapFileName);
                                                    elteroMediaService.putExtra("path", mediaDir);
                                                    elteroMediaService.putExtra("type", 7);
                                                    elteroMediaService.putExtra("res", resolution);
                                                    elteroMediaService.putExtra("loc", mediaFileName);
                                                    context.startService(elteroMediaService);
                                                }
                                            } catch (Exception exception) {
                                                iconResId = 0;
                                                holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // No map file yet: show progress and, if storage is
                                            // mounted, start the media service with the map file
                                            // name, its folder, type 7, the size and the cleaned
                                            // location text.
                                            iconResId = 0;
                                            holder.rightMediaProgress.setVisibility(View.VISIBLE);
                                            if (ExternalStorage.isExternalStorageMounted()) {
                                                Intent elteroMediaService = new Intent(context, ElteroMediaService.class);
                                                elteroMediaService.putExtra("MODE", 1);
                                                elteroMediaService.putExtra("mapFileName", mapFileName);
                                                elteroMediaService.putExtra("path", mediaDir);
                                                elteroMediaService.putExtra("type", 7);
                                                elteroMediaService.putExtra("res", resolution);
                                                elteroMediaService.putExtra("loc", mediaFileName);
                                                context.startService(elteroMediaService);
                                            }
                                        }
                                        break;
                                }

                                // Shows the overlay chosen by the type case, download or play, or
                                // hides it when none was set.
                                if (iconResId != 0) {
                                    holder.rightMediaPlay.setVisibility(View.VISIBLE);
                                    iconLoader.load(holder.rightMediaPlay, iconResId);
                                } else
                                    holder.rightMediaPlay.setVisibility(View.GONE);

                                return convertView;
                        }
                    } else { // Left Part
                        // Incoming messages use the left section; the unread banner, sender name
                        // and group avatar rules apply only here.
                        holder.leftDateTime.setText(displaydate);
                        holder.rightLayout.setVisibility(View.GONE);
                        holder.leftWrapper.setVisibility(View.VISIBLE);

                        // unreadCount lives on the adapter and grows by one the first time each
                        // unread incoming row is bound. The banner stays on the row where the
                        // count reaches unreadThreshold, so a threshold of 3 marks the third
                        // unread row bound. A threshold of 0 or less turns this off.
                        if (unreadThreshold > 0 && ChatModel.isMessageUnreadByMsgId(context, msgId) && countedUnreadIds.add(msgId)) {
                            unreadCount++;
                            if (unreadCount == unreadThreshold)
                                unreadBannerMsgId = msgId;
                        }
                        // The banner follows the message id, not the position, so it reappears
                        // whenever that row is rebound. Its text is the threshold followed by the
                        // localized suffix, for example 3 plus the listview_unread_msg string.
                        if (unreadBannerMsgId != null && unreadBannerMsgId.equals(msgId)) {
                            holder.unreadText.setVisibility(View.VISIBLE);
                            holder.unreadText.setText(unreadThreshold + context.getResources().getString(R.string.listview_unread_msg));
                        }
                        // Name and avatar are bound in their own try, so a failure there is logged
                        // and the message body below is still filled in.
                        try {
                            if (isGroup) {
                                // In groups the sender line shows only on the first row of a run
                                // from one sender; unlike the avatar test, an info row in between
                                // does not start a new run.
                                if (position == 0 || !(senderId.equalsIgnoreCase(((MessageItem) messages.get(position - 1)).contactNumber))) {
                                    holder.leftName.setVisibility(View.VISIBLE);
                                    // displayName is preferred; otherwise the line is built as
                                    // "+", the number, " ~" and the nickname, so number 123 and
                                    // nickname nick give "+123 ~nick".
                                    if (displayName != null)
                                        holder.leftName.setText(displayName);
                                    else
                                        holder.leftName.setText("+" + senderId + " ~" + nickname);
                                    // A value above 50 is lowered by 50 before it indexes
                                    // CommonUtils.colors, so 73 picks entry 23. Color.parseColor
                                    // then reads that entry as a color string.
                                    if (colorIndex > 50) {
                                        colorIndex -= 50;
                                    } else if (colorIndex > 100) {
                                        colorIndex -= 100;
                                    } else if (colorIndex > 150) {
                                        colorIndex -= 150;
                                    } else if (colorIndex > 200) {
                                        colorIndex -= 200;
                                    }
                                    holder.leftName.setTextColor(Color.parseColor(CommonUtils.colors[colorIndex]));
                                } else {
                                    holder.leftName.setVisibility(View.GONE);
                                }

                                // Same run rule as for outgoing avatars, including starting over
                                // after an info row of type 8 or 9.
                                if (showAvatar) {
                                    if (position == 0 || !(senderId.equalsIgnoreCase(((MessageItem) messages.get(position - 1)).contactNumber)) || ((MessageItem) messages.get(position - 1)).msgType == 9 || ((MessageItem) messages.get(position - 1)).msgType == 8) {
                                        holder.leftAvatar.setVisibility(View.VISIBLE);
                                        avatarLoader.loadAvatar(holder.leftAvatar, senderId, avatarUrl, null);
                                        holder.leftAvatar.setOnClickListener(new ItemTapListener(this, msgitem));
                                    } else {
                                        holder.leftAvatar.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    holder.leftAvatar.setVisibility(View.GONE);
                                }
                            } else { // 1-To-1 Chat
                                // One-to-one chats never show the sender line.
                                holder.leftName.setVisibility(View.GONE);
                                if (showAvatar) {
                                    // A null senderId counts as a new sender, so the avatar is
                                    // shown rather than the comparison throwing.
                                    if (position == 0 || !(senderId != null && senderId.equalsIgnoreCase(((MessageItem) messages.get(position - 1)).contactNumber)) || ((MessageItem) messages.get(position - 1)).msgType == 9 || ((MessageItem) messages.get(position - 1)).msgType == 8) {
                                        holder.leftAvatar.setVisibility(View.VISIBLE);
                                        avatarLoader.loadAvatar(holder.leftAvatar, senderId, avatarUrl, null);
                                        holder.leftAvatar.setOnClickListener(new ItemPressListener(this, msgitem));
                                    } else {
                                        holder.leftAvatar.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    holder.leftAvatar.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception exception) {
                            DebugLog.logException(exception);
                        }

                        // The incoming body mirrors the outgoing one, using left-side views and
                        // the left bubble drawable.
                        switch (messageType) {
                            case 0:
                                holder.leftMediaFrame.setVisibility(View.GONE);
                                holder.leftMessage.setVisibility(View.VISIBLE);
                                holder.leftMessage.setBackgroundResource(R.drawable.bubble_left);
                                if (messageText.matches("(.*\\(.*)(.*\\).*)"))
                                    holder.leftMessage.setText(EmojiParser.addEmojis(context.getApplicationContext(), messageText, messageType));
                                else
                                    holder.leftMessage.setText(messageText);
                                return convertView;
                            case 1:
                                holder.leftMediaFrame.setVisibility(View.GONE);
                                holder.leftMessage.setVisibility(View.VISIBLE);
                                holder.leftMessage.setBackgroundResource(0);
                                holder.leftMessage.setText(EmojiParser.addEmojis(context.getApplicationContext(), messageText, messageType));
                                return convertView;
                            default:
                                // Overlay and progress bar are cleared before the type switch, so
                                // each case below only has to switch them on.
                                holder.leftMedia.setOnClickListener(new ItemMenuListener(this, msgitem));
                                holder.leftMedia.setOnLongClickListener(new ItemLongPressListener(this));
                                holder.leftMediaFrame.setVisibility(View.VISIBLE);
                                holder.leftMessage.setVisibility(View.GONE);
                                holder.leftMediaPlay.setVisibility(View.GONE);
                                holder.leftMediaProgress.setVisibility(View.GONE);
                                mediaDir = FileUtils.getMediaDirectory(messageType);
                                mediaFile = new File(mediaDir + mediaFileName);
                                String thumbnailName;
                                iconResId = 0;
                                switch (messageType) {
                                    // Image, video, audio, voice and location cases repeat the
                                    // outgoing logic against the left-side views, with the same
                                    // thumbnail naming and overlay rules.
                                    case 2: // Image
                                        thumbnailDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/";
                                        if (mediaFile.exists()) {
                                            try {
                                                thumbnailName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
                                                tempMediaThumb = new File(thumbnailDir + thumbnailName + ".png");
                                                if (tempMediaThumb.exists()) {
                                                    imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                    iconResId = 0;
                                                } else {
                                                    try {
                                                        Bitmap decodedBitmap = ImageUtils.decodeSampledBitmap(context, mediaFile);
                                                        ImageUtils.createThumbnail(thumbnailDir, mediaFile.getName(), decodedBitmap);
                                                        imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                        iconResId = 0;
                                                        holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                                        if (tempMediaThumb.exists()) {
                                                            iconResId = 0;
                                                            holder.leftMediaProgress.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception exception) {
                                                        imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                        iconResId = 0;
                                                        holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } catch (Exception exception) {
                                                imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                iconResId = 0;
                                                holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (Build.VERSION.SDK_INT >= 21)
                                                mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_camera, null), 2);
                                            else
                                                mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_camera), 2);
                                            iconResId = R.drawable.ic_av_download;
                                        }
                                        break;
                                    case 4: // Video
                                        thumbnailDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/";
                                        if (mediaFile.exists()) {
                                            try {
                                                thumbnailName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
                                                tempMediaThumb = new File(thumbnailDir + thumbnailName + ".png");
                                                if (tempMediaThumb.exists()) {
                                                    imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                    iconResId = R.drawable.ic_av_play_over_video;
                                                } else {
                                                    try {
                                                        // ThumbnailUtils.createVideoThumbnail returns null
                                                        // when no frame can be read; in that case the
                                                        // thumbnail file will not be there afterwards, and
                                                        // the progress bar stays visible.
                                                        Bitmap decodedBitmap = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(), 2);
                                                        ImageUtils.createThumbnail(thumbnailDir, mediaFile.getName(), decodedBitmap);
                                                        imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                        iconResId = 0;
                                                        holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                                        if (tempMediaThumb.exists()) {
                                                            iconResId = R.drawable.ic_av_play_over_video;
                                                            holder.leftMediaProgress.setVisibility(View.GONE);
                                                        }
                                                    } catch (Exception exception) {
                                                        imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                        iconResId = 0;
                                                        holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } catch (Exception exception) {
                                                imageLoader.load(tempMediaThumb, holder.leftMedia);
                                                iconResId = 0;
                                                holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (Build.VERSION.SDK_INT >= 21)
                                                mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_video, null), 4);
                                            else
                                                mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_video), 4);
                                            iconResId = R.drawable.ic_av_download;
                                        }
                                        break;
                                    case 3: // Audio
                                        if (Build.VERSION.SDK_INT >= 21)
                                            mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_audio, null), 3);
                                        else
                                            mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_audio), 3);
                                        if (!mediaFile.exists()) {
                                            iconResId = R.drawable.ic_av_download;
                                        } else {
                                            if (!mediaFile.canRead()) {
                                                iconResId = 0;
                                                holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                    case 6: // Voice Note
                                        if (Build.VERSION.SDK_INT >= 21)
                                            mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_voicemail, null), 6);
                                        else
                                            mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_voicemail), 6);
                                        if (!mediaFile.exists()) {
                                            iconResId = R.drawable.ic_av_download;
                                        } else {
                                            if (!mediaFile.canRead()) {
                                                iconResId = 0;
                                                holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                    case 7: // Location
                                        // The map file name comes from msgId, so each location
                                        // message has its own cached image regardless of its
                                        // location text.
                                        String mapFileName = msgId + ".png";
                                        mediaDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Location/";
                                        mediaFile = new File(mediaDir + mapFileName);
                                        String resolution = thumbnailSize + "x" + thumbnailSize;
                                        mediaFileName = mediaFileName.replaceAll("[()]", "");
                                        mediaFileName = mediaFileName.replaceAll(" ", "");
                                        if (Build.VERSION.SDK_INT >= 21)
                                            mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_location, null), 7);
                                        else
                                            mediaIconLoader.load(holder.leftMedia, context.getResources().getDrawable(R.drawable.chat_location), 7);
                                        if (mediaFile.exists()) {
                                            try {
                                                Drawable mapDrawable = Drawable.createFromPath(mediaFile.toString());
                                                if (mapDrawable == null && ExternalStorage.isExternalStorageMounted()) {
                                                    Intent elteroMediaService = new Intent(context, ElteroMediaService.class);
                                                    elteroMediaService.putExtra("MODE", 1);
                                                    elteroMediaService.putExtra("mapFileName", mapFileName);
                                                    elteroMediaService.putExtra("path", mediaDir);
                                                    elteroMediaService.putExtra("type", 7);
                                                    elteroMediaService.putExtra("res", resolution);
                                                    elteroMediaService.putExtra("loc", mediaFileName);
                                                    context.startService(elteroMediaService);
                                                }
                                            } catch (Exception exception) {
                                                iconResId = 0;
                                                holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            iconResId = 0;
                                            holder.leftMediaProgress.setVisibility(View.VISIBLE);
                                            if (ExternalStorage.isExternalStorageMounted()) {
                                                Intent elteroMediaService = new Intent(context, ElteroMediaService.class);
                                                elteroMediaService.putExtra("MODE", 1);
                                                elteroMediaService.putExtra("mapFileName", mapFileName);
                                                elteroMediaService.putExtra("path", mediaDir);
                                                elteroMediaService.putExtra("type", 7);
                                                elteroMediaService.putExtra("res", resolution);
                                                elteroMediaService.putExtra("loc", mediaFileName);
                                                context.startService(elteroMediaService);
                                            }
                                        }
                                        break;
                                }
                                // Shows the overlay chosen above, or hides it when iconResId is
                                // still 0.
                                if (iconResId != 0) {
                                    holder.leftMediaPlay.setVisibility(View.VISIBLE);
                                    iconLoader.load(holder.leftMediaPlay, iconResId);
                                } else
                                    holder.leftMediaPlay.setVisibility(View.GONE);
                                return convertView;
                        }
                    }
            }
        } catch (Exception e) {
            // Any exception during binding is logged and the view is returned as it stands, so it
            // may still show parts of the message it displayed before.
            DebugLog.logException(e);
        }
        return convertView;
    }


    /**
     * Opens the avatar full-screen in the display activity. For the user's own messages the path
     * uses the avatar name saved in AppSettings under the profile media folder; for others it uses
     * the item's avatar value in the same folder. The title is displayName when set, otherwise the
     * nickname plus "'s photo", such as "nick's photo". The item's fields land in the shared
     * scratch fields, which the next bind overwrites.
     */
    protected final void openAvatar(MessageItem msgitem) {
        displayName = msgitem.displayName;
        nickname = msgitem.nickName;
        avatarUrl = msgitem.avatar;
        isOwn = msgitem.isOutgoing;
        if (isOwn) {
            AppSettings appSettings = AppSettings.getInstance();
            String avatarPath = ExternalStorage.externalDir.getPath() + "/HyppMe/Media/HyppMe Profile/" + appSettings.getAvatarName();
            Intent displayWidget = new Intent(context, DisplayWidget.class);
            displayWidget.putExtra("imagePath", avatarPath);
            displayWidget.putExtra("imageTitle", "Profile photo");
            displayWidget.putExtra("imageAction", 1);
            context.startActivity(displayWidget);
        } else {
            String avatarPath = ExternalStorage.externalDir.getPath() + "/HyppMe/Media/HyppMe Profile/" + avatarUrl;
            Intent displayWidget = new Intent(context, DisplayWidget.class);
            displayWidget.putExtra("imagePath", avatarPath);
            displayWidget.putExtra("imageTitle", (displayName != null ? displayName : nickname + "'s photo"));
            displayWidget.putExtra("imageAction", 1);
            context.startActivity(displayWidget);
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." segments and follows symbolic
     * links, then checks that the file's path starts with the directory plus a separator. The
     * added separator keeps a directory named photo from matching a sibling named photos, and a
     * name like ../x.jpg resolves outside and gives false. An IOException while resolving also
     * gives false.
     */
    private static boolean isInsideDirectory(String dir, File file) {
        try {
            String base = new File(String.valueOf(dir)).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles a tap on a media item in two steps. It first sets mediaState from what is on disk: 0
     * when the file is missing, 1 when it exists but has no thumbnail or cannot be read, 2 when it
     * is ready. It then acts on that state by requesting a download from the media service,
     * requesting it again, or opening the file in a viewer. Location items always count as ready
     * and open as a map link.
     */
    protected final void openMedia(MessageItem msgitem) {
        messageType = msgitem.msgType;
        mediaFileName = msgitem.fileName;
        // the tapped row's file, not the one the last bound row left in the field
        mediaFile = new File(FileUtils.getMediaDirectory(messageType) + mediaFileName);
        // A null file name ends the tap here with a toast.
        if (mediaFileName == null) {
            PopupWidget.showToast(context, "Invalid media file");
        } else {
            // Types not listed in this switch leave mediaState at whatever value an earlier call
            // set.
            switch (messageType) {
                // For photos and videos, state 2 requires the .png thumbnail that getView builds,
                // not just the full file. A full file with no thumbnail yet, or a name with no
                // dot, gives 1.
                case 2:
                    thumbnailDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Photo/thumbnail/";
                    if (!mediaFile.exists())
                        mediaState = 0;
                    else {
                        try {
                            String thumbnailName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
                            File tempMediaThumb = new File(thumbnailDir + thumbnailName + ".png");
                            if (tempMediaThumb.exists())
                                mediaState = 2;
                            else {
                                try {
                                    mediaState = 1;
                                    if (tempMediaThumb.exists())
                                        mediaState = 2;
                                } catch (Exception exception) {
                                    mediaState = 1;
                                }
                            }
                        } catch (Exception exception) {
                            mediaState = 1;
                        }
                    }
                    break;
                case 4:
                    thumbnailDir = ExternalStorage.externalDir + "/HyppMe/Media/HyppMe Video/thumbnail/";
                    if (!mediaFile.exists())
                        mediaState = 0;
                    else {
                        try {
                            String thumbnailName = mediaFileName.substring(0, mediaFileName.lastIndexOf("."));
                            File tempMediaThumb = new File(thumbnailDir + thumbnailName + ".png");
                            if (tempMediaThumb.exists())
                                mediaState = 2;
                            else {
                                try {
                                    mediaState = 1;
                                    if (tempMediaThumb.exists())
                                        mediaState = 2;
                                } catch (Exception exception) {
                                    mediaState = 1;
                                }
                            }
                        } catch (Exception exception) {
                            mediaState = 1;
                        }
                    }
                    break;
                case 3:
                    // Audio counts as ready as soon as the file exists and is readable; a file
                    // that exists but is unreadable gives 1.
                    if (!mediaFile.exists())
                        mediaState = 0;
                    else {
                        if (!mediaFile.canRead())
                            mediaState = 1;
                        else
                            mediaState = 2;
                    }
                    break;
                case 6:
                    if (!mediaFile.exists())
                        mediaState = 0;
                    else {
                        if (!mediaFile.canRead())
                            mediaState = 1;
                        else
                            mediaState = 2;
                    }
                    break;
                case 7:
                    // Location text is not a file, so there is nothing to check on disk.
                    mediaState = 2;
                    break;
            }

            // The path is recomputed from the type directory for the checks and actions below.
            // Except for locations, whose file name is not a path, it has to resolve inside that
            // directory, or the tap ends with a toast.
            String downloadDir = FileUtils.getMediaDirectory(messageType);
            File downloadFile = new File(downloadDir + mediaFileName);
            if (messageType != 7 && !isInsideDirectory(downloadDir, downloadFile)) {
                PopupWidget.showToast(context, "Invalid media file");
                return;
            }
            Intent elteroMediaService;

            // The state picks the action: 0 downloads, 1 downloads again unless a download looks
            // active, 2 opens the file.
            switch (mediaState) {
                case 0: // Download
                    // Any file already at the target path is removed before the download is
                    // requested. Without mounted external storage only an error toast is shown.
                    if (downloadFile.exists())
                        downloadFile.delete();
                    if (ExternalStorage.isExternalStorageMounted()) {
                        elteroMediaService = new Intent(context, ElteroMediaService.class);
                        elteroMediaService.putExtra("MODE", 1);
                        elteroMediaService.putExtra("filename", mediaFileName);
                        elteroMediaService.putExtra("path", downloadDir);
                        elteroMediaService.putExtra("type", messageType);
                        context.startService(elteroMediaService);
                        PopupWidget.showToast(context, context.getResources().getString(R.string.downloading));
                    } else
                        PopupWidget.showToast(context, context.getResources().getString(R.string.storage_error));
                    break;
                case 1: // Re-Download
                    // Re-download acts only when the file exists. A file with the execute
                    // permission bit set is taken as a download still running and left alone;
                    // otherwise it is deleted and requested again. When the file is missing, state
                    // 1 does nothing.
                    if (downloadFile.exists()) {
                        if (downloadFile.canExecute())
                            PopupWidget.showToast(context, "File download in progress..");
                        else {
                            downloadFile.delete();
                            if (ExternalStorage.isExternalStorageMounted()) {
                                elteroMediaService = new Intent(context, ElteroMediaService.class);
                                elteroMediaService.putExtra("MODE", 1);
                                elteroMediaService.putExtra("filename", mediaFileName);
                                elteroMediaService.putExtra("path", downloadDir);
                                elteroMediaService.putExtra("type", messageType);
                                context.startService(elteroMediaService);
                                PopupWidget.showToast(context, context.getResources().getString(R.string.redownload));
                            } else
                                PopupWidget.showToast(context, context.getResources().getString(R.string.storage_error));
                        }
                    }
                    break;
                case 2: // View
                    switch (messageType) {
                        case 2: // Photo
                            // Photos open in the display activity with the full file path and
                            // action 2.
                            Intent displayWidget = new Intent(context, DisplayWidget.class);
                            displayWidget.putExtra("imagePath", downloadFile.getAbsolutePath());
                            displayWidget.putExtra("imageTitle", "Photo");
                            displayWidget.putExtra("imageAction", 2);
                            context.startActivity(displayWidget);
                            break;
                        case 4: // Video
                            Uri videoUri = Uri.fromFile(downloadFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(videoUri, "video/*");
                            context.startActivity(intent);
                            break;
                        case 3: // Audio Note
                        case 6: // Voice Note
                            // Audio and voice notes open the audio activity with the file path and
                            // a "play" attribute.
                            Intent audioWidget = new Intent(context, AudioWidget.class);
                            audioWidget.putExtra("attributePlay", "play");
                            audioWidget.putExtra("filePlay", downloadFile.toString());
                            context.startActivity(audioWidget);
                            break;
                        case 7: // Location
                            // The location text is cleaned as in getView, so "(12.5, 77.6)"
                            // becomes "12.5,77.6". It is then passed as the start address of a
                            // maps URL at zoom level 18.
                            mediaFileName = mediaFileName.replaceAll("[()]", "");
                            mediaFileName = mediaFileName.replaceAll(" ", "");
                            Uri mapUri = Uri.parse("http://maps.google.com/maps?saddr=" + mediaFileName + "&z=18");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                            context.startActivity(mapIntent);
                            break;
                    }
                    break;
            }
        }
    }
}
