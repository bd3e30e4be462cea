/*
 * Shows a chat conversation in a RecyclerView, using six row layouts: text, image or file, each
 * drawn either as sent by the current user or as received. getItemViewType picks the layout by
 * comparing each message's sender id with the stored "emp_id" preference, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts to that holder and fills its views.
 * Every bind first calls setSelection, which draws the row's selected state from the shared
 * selectedMsgList and sets the "select"/"deselect" tag that the long-press handlers later read and
 * flip. A long press adds or removes the message's createdAt value in that list and reports the
 * whole list to the delete listener. Tapping an image opens a full-size dialog, and tapping a file
 * row sends its URL, name and extension to the document listener.
 */
package com.cynelix.mobchat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.OnItemLongClickMsgDeleteListener;
import com.cynelix.mobchat.listeners.ShowDocumentListener;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.Utility;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These six view-type values tie three methods together: getItemViewType returns them, and
     * onCreateViewHolder and onBindViewHolder switch on the same values to inflate and to cast.
     * Adding a message kind means adding a constant and a branch in all three, or the row falls
     * through unmatched.
     */
    private static int TYPE_SENDER = 1;
    private static int TYPE_RECEIVER = 2;
    private static int TYPE_SENDER_IMAGE = 3;
    private static int TYPE_RECEIVER_IMAGE = 4;
    private static int TYPE_SENDER_FILE = 5;
    private static int TYPE_RECEIVER_FILE = 6;

    /**
     * The adapter keeps the caller's list object itself, so getItemCount and every bind read its
     * current contents rather than a snapshot taken at construction.
     */
    private List<MessageModel> messageList;
    private Activity activity;
    private View receiverFileHolderView;
    private View senderFileHolderView;
    private OnItemLongClickMsgDeleteListener onItemLongClickListener;
    private ShowDocumentListener showDocumentListener;
    /**
     * Holds the createdAt value of each selected message, not row positions, so a selection stays
     * with its message when rows are recycled. Two messages with the same createdAt would both be
     * drawn as selected, and remove drops only the first matching entry. The delete listener
     * receives this same list instance on every long press.
     */
    public List<String> selectedMsgList = new ArrayList<>();

    /**
     * onItemLongClickListener may be null because every long-press handler checks it first.
     * showDocumentListener is called directly when a file row is tapped.
     */
    public ChatBoxAdapter(Activity mainActivity, List<MessageModel> MessagesList, ShowDocumentListener showDocumentListener, OnItemLongClickMsgDeleteListener onItemLongClickMsgDeleteListener) {
        this.activity = mainActivity;
        this.messageList = MessagesList;
        this.showDocumentListener = showDocumentListener;
        this.onItemLongClickListener = onItemLongClickMsgDeleteListener;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Each branch inflates with attachToRoot false, because RecyclerView adds the row to its
        // parent itself; inflating with true would add the view twice.
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_SENDER) {
            View senderView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_box_item_sender, viewGroup, false);
            holder = new SenderViewHolder(senderView);

        } else if (type == TYPE_RECEIVER) {
            View receiverView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_box_item_receiver, viewGroup, false);
            holder = new ReceiverViewHolder(receiverView);
        } else if (type == TYPE_SENDER_IMAGE) {
            View senderView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_box_item_image_sender, viewGroup, false);
            holder = new SenderImageViewHolder(senderView);
        } else if (type == TYPE_RECEIVER_IMAGE) {
            View receiverView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_box_item_image_receiver, viewGroup, false);
            holder = new ReceiverImageViewHolder(receiverView);
        } else if (type == TYPE_SENDER_FILE) {
            View senderView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_box_item_file_sender, viewGroup, false);
            holder = new SenderFileViewHolder(senderView);
        } else if (type == TYPE_RECEIVER_FILE) {
            View receiverView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_box_item_file_receiver, viewGroup, false);
            holder = new ReceiverFileViewHolder(receiverView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // message types: 0 = text, 1 = image, 2 = file
        if (messageList.get(position).getType() == 0) {
            // The current user is the sender when the "emp_id" preference (default "") equals the
            // message's senderId, ignoring case. For example, a stored "E7" and a senderId of "e7"
            // give TYPE_SENDER. A null senderId makes equalsIgnoreCase return false, so that
            // message is drawn as received.
            if (Pref.getValue(activity, "emp_id", "").equalsIgnoreCase(messageList.get(position).getSenderId())) {
                return TYPE_SENDER;
            } else {
                return TYPE_RECEIVER;
            }

        } else if (messageList.get(position).getType() == 1) {
            if (Pref.getValue(activity, "emp_id", "").equalsIgnoreCase(messageList.get(position).getSenderId())) {
                return TYPE_SENDER_IMAGE;
            } else {
                return TYPE_RECEIVER_IMAGE;
            }

        } else if (messageList.get(position).getType() == 2) {
            if (Pref.getValue(activity, "emp_id", "").equalsIgnoreCase(messageList.get(position).getSenderId())) {
                return TYPE_SENDER_FILE;
            } else {
                return TYPE_RECEIVER_FILE;
            }
        }
        // Returned for any type value other than 0, 1 or 2, and none of the branches below handle
        // it.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is computed again here, reading the preference again for each branch tested.
        // The casts hold because RecyclerView only reuses a holder for rows with the same view
        // type it was created for.
        if (getItemViewType(position) == TYPE_SENDER) {
            ((SenderViewHolder) viewHolder).setSenderDetails(
                    messageList.get(position), position);

        } else if (getItemViewType(position) == TYPE_RECEIVER) {
            ((ReceiverViewHolder) viewHolder).setReceiverDetails(
                    messageList.get(position), position);

        } else if (getItemViewType(position) == TYPE_SENDER_IMAGE) {
            ((SenderImageViewHolder) viewHolder).setSenderDetails(
                    messageList.get(position), position);

        } else if (getItemViewType(position) == TYPE_RECEIVER_IMAGE) {
            ((ReceiverImageViewHolder) viewHolder).setReceiverDetails(
                    messageList.get(position), position);

        } else if (getItemViewType(position) == TYPE_SENDER_FILE) {
            ((SenderFileViewHolder) viewHolder).setSenderDetails(
                    messageList.get(position), position);

        } else if (getItemViewType(position) == TYPE_RECEIVER_FILE) {
            ((ReceiverFileViewHolder) viewHolder).setReceiverDetails(
                    messageList.get(position), position);
        }
    }

    /**
     * Row for a text message sent by the current user. llSenderParent carries both the selection
     * tag and the highlight background.
     */
    class SenderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public EmojiconTextView tvMessage;
        public TextView tvTime;
        public TextView tvDate;
        public LinearLayout llSenderParent;

        SenderViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvTime = view.findViewById(R.id.tvTime);
            tvDate = view.findViewById(R.id.tvDate);
            llSenderParent = view.findViewById(R.id.llSenderParent);
        }

        /**
         * setSelection runs before the listener is installed, so the tag is always set from
         * selectedMsgList before any long press reads it. The listener is replaced on every bind
         * so it captures this message and this position rather than those of a previously bound
         * row.
         */
        private void setSenderDetails(final MessageModel messageModel, final int position) {
            setSelection(llSenderParent, messageModel);
            tvName.setText(messageModel.getSenderName());
            tvMessage.setText(messageModel.getMessage());
            tvDate.setText(messageModel.getDate());
            // The two patterns differ only by seconds. With a stored time of 03:45:12 PM, the
            // second pattern would print 03:45 PM.
            tvTime.setText(Utility.convertDateTime("hh:mm:ss aa",
                    "hh:mm aa", messageModel.getTime()));

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A tag of "select" means the message is not yet chosen. The press then adds
                    // its createdAt value, switches the tag to "deselect" and applies the
                    // highlight. Otherwise the press removes the value and restores the plain
                    // background, so each long press toggles the message. The message is looked up
                    // by the position captured at bind time.
                    if (llSenderParent.getTag().equals("select")) {
                        selectedMsgList.add(messageList.get(position).getCreatedAt());
                        llSenderParent.setTag("deselect");
                        llSenderParent.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_selection));
                    } else {
                        selectedMsgList.remove(messageList.get(position).getCreatedAt());
                        llSenderParent.setTag("select");
                        llSenderParent.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_deselection));
                    }

                    // The listener gets the live selection list, the message text and the bound
                    // position. An empty list after a removal means nothing is selected any more.
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(selectedMsgList, messageModel.getMessage(),
                                position);
                    }
                    // Returning false leaves the long press unconsumed. This row sets no click
                    // listener on itemView, so nothing else fires on release.
                    return false;
                }
            });
        }
    }

    /**
     * Mirror of the sender text row for messages from other users, with llReceiverParent holding
     * the tag and the background.
     */
    class ReceiverViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public EmojiconTextView tvMessage;
        public TextView tvTime;
        public TextView tvDate;
        public LinearLayout llReceiverParent;

        ReceiverViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvTime = view.findViewById(R.id.tvTime);
            tvDate = view.findViewById(R.id.tvDate);
            llReceiverParent = view.findViewById(R.id.llReceiverParent);
        }

        /**
         * Same binding order and toggle rule as the sender text row: selection state first, then
         * the text fields, then a freshly captured long-press listener.
         */
        private void setReceiverDetails(final MessageModel messageModel, final int position) {
            setSelection(llReceiverParent, messageModel);
            tvName.setText(messageModel.getSenderName());
            tvMessage.setText(messageModel.getMessage());
            tvDate.setText(messageModel.getDate());
            tvTime.setText(Utility.convertDateTime("hh:mm:ss aa",
                    "hh:mm aa", messageModel.getTime()));

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (llReceiverParent.getTag().equals("select")) {
                        selectedMsgList.add(messageList.get(position).getCreatedAt());
                        llReceiverParent.setTag("deselect");
                        llReceiverParent.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_selection));
                    } else {
                        selectedMsgList.remove(messageList.get(position).getCreatedAt());
                        llReceiverParent.setTag("select");
                        llReceiverParent.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_deselection));
                    }

                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(selectedMsgList, messageModel.getMessage(),
                                position);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Row for an image message sent by the current user. llSenderImage carries the selection tag
     * and the background.
     */
    class SenderImageViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivImage;
        public TextView tvTime;
        public TextView tvDate;
        public LinearLayout llSenderImage;
        private boolean zoomOut = false;

        SenderImageViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            ivImage = view.findViewById(R.id.ivImage);
            tvTime = view.findViewById(R.id.tvTime);
            tvDate = view.findViewById(R.id.tvDate);
            llSenderImage = view.findViewById(R.id.llSenderImage);
        }

        private void setSenderDetails(final MessageModel messageModel, final int position) {
            setSelection(llSenderImage, messageModel);
            tvName.setText(messageModel.getSenderName());
            // Glide.with(activity) ties the load to the activity's lifecycle. The loading drawable
            // shows until the value from getBase64Image is decoded into ivImage. Because the
            // holder is recycled, each bind issues a new load into the same ImageView.
            Glide.with(activity)
                    .load(messageModel.getBase64Image())
                    .placeholder(R.drawable.loading)
                    .into(ivImage);

            tvTime.setText(Utility.convertDateTime("hh:mm:ss aa",
                    "hh:mm aa", messageModel.getTime()));
            tvDate.setText(messageModel.getDate());

            // A tap opens the larger viewer with the same image value. The long press below is a
            // separate gesture and still toggles selection.
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewerDialog(messageModel.getBase64Image());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (llSenderImage.getTag().equals("select")) {
                        selectedMsgList.add(messageList.get(position).getCreatedAt());
                        llSenderImage.setTag("deselect");
                        llSenderImage.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_selection));
                    } else {
                        selectedMsgList.remove(messageList.get(position).getCreatedAt());
                        llSenderImage.setTag("select");
                        llSenderImage.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_deselection));
                    }

                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(selectedMsgList, messageModel.getMessage(),
                                position);
                    }
                    // Returns false, like the text rows, so the press is not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * Mirror of the sender image row for images received from other users.
     */
    class ReceiverImageViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivImage;
        public TextView tvTime;
        public TextView tvDate;
        public LinearLayout llReceiverImage;

        ReceiverImageViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            ivImage = view.findViewById(R.id.ivImage);
            tvTime = view.findViewById(R.id.tvTime);
            tvDate = view.findViewById(R.id.tvDate);
            llReceiverImage = view.findViewById(R.id.llReceiverImage);

        }

        private void setReceiverDetails(final MessageModel messageModel, final int position) {
            setSelection(llReceiverImage, messageModel);
            tvName.setText(messageModel.getSenderName());
            // Same Glide load as the sender image row, scoped to the activity and showing the
            // loading placeholder.
            Glide.with((activity))
                    .load(messageModel.getBase64Image())
                    .placeholder(R.drawable.loading)
                    .into(ivImage);

            tvTime.setText(Utility.convertDateTime("hh:mm:ss aa",
                    "hh:mm aa", messageModel.getTime()));
            tvDate.setText(messageModel.getDate());
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewerDialog(messageModel.getBase64Image());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (llReceiverImage.getTag().equals("select")) {
                        selectedMsgList.add(messageList.get(position).getCreatedAt());
                        llReceiverImage.setTag("deselect");
                        llReceiverImage.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_selection));
                    } else {
                        selectedMsgList.remove(messageList.get(position).getCreatedAt());
                        llReceiverImage.setTag("select");
                        llReceiverImage.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_deselection));
                    }

                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(selectedMsgList, messageModel.getMessage(),
                                position);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Row for a file sent by the current user: the file name and its extension are taken from the
     * message's file URL.
     */
    class SenderFileViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvFileName;
        public TextView tvTime;
        public TextView tvDate;
        public TextView tvFileNameExtension;
        public LinearLayout llSenderFile;

        SenderFileViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvFileName = view.findViewById(R.id.tvFileName);
            tvTime = view.findViewById(R.id.tvTime);
            tvFileNameExtension = view.findViewById(R.id.tvFileNameExtension);
            llSenderFile = view.findViewById(R.id.llSenderFile);
            tvDate = view.findViewById(R.id.tvDate);

            // Each new sender file holder overwrites this adapter-wide field, so it refers to
            // whichever such row was created last.
            senderFileHolderView = itemView;
        }

        private void setSenderDetails(final MessageModel messageModel, final int position) {
            setSelection(llSenderFile, messageModel);
            tvName.setText(messageModel.getSenderName());
            tvTime.setText(Utility.convertDateTime("hh:mm:ss aa",
                    "hh:mm aa", messageModel.getTime()));
            tvDate.setText(messageModel.getDate());

            // The name is everything after the last '/'. For example, "files/docs/report.pdf"
            // gives "report.pdf". With no '/', lastIndexOf returns -1, and the +1 makes the name
            // the whole URL.
            final String fileName = messageModel.getFileUrl().substring(messageModel.getFileUrl()
                    .lastIndexOf('/') + 1);
            Log.i("SENDER_FILE", "++" + fileName);

            // The extension keeps its dot and is cut from the whole URL, not from the name.
            // "files/docs/report.pdf" gives ".pdf", but "v1.2/readme" gives ".2/readme". The URL
            // must contain a '.', because lastIndexOf returns -1 otherwise and substring(-1)
            // throws.
            final String extension = messageModel.getFileUrl().substring(messageModel.getFileUrl().lastIndexOf("."));
            Log.i("SENDER_FILE", "Extension++" + extension);

            tvFileName.setText(fileName);
            tvFileNameExtension.setText(extension);

            // A tap hands the full URL plus the derived name and extension to the document
            // listener. Opening or downloading the file is left to that listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDocumentListener.displayDocument(messageModel.getFileUrl(), fileName, extension);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (llSenderFile.getTag().equals("select")) {
                        selectedMsgList.add(messageList.get(position).getCreatedAt());
                        llSenderFile.setTag("deselect");
                        llSenderFile.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_selection));
                    } else {
                        selectedMsgList.remove(messageList.get(position).getCreatedAt());
                        llSenderFile.setTag("select");
                        llSenderFile.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_deselection));
                    }

                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(selectedMsgList, messageModel.getMessage(),
                                position);
                    }
                    // Returning true consumes the long press, so Android does not also perform
                    // this row's click on release. Without it, selecting a file row would also
                    // open the document.
                    return true;
                }
            });
        }
    }

    /**
     * Mirror of the sender file row for files received from other users. llReceiverFile holds the
     * selection tag and the background.
     */
    class ReceiverFileViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvFileName;
        public TextView tvTime;
        public TextView tvDate;
        public TextView tvFileNameExtension;
        public LinearLayout llReceiverFile;
        public ImageView ivImage;

        ReceiverFileViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvFileName = view.findViewById(R.id.tvFileName);
            tvTime = view.findViewById(R.id.tvTime);
            tvFileNameExtension = view.findViewById(R.id.tvFileNameExtension);
            llReceiverFile = view.findViewById(R.id.llReceiverFile);
            tvDate = view.findViewById(R.id.tvDate);

            // Like senderFileHolderView, this field is overwritten by every new receiver file
            // holder and so refers to the last one created.
            receiverFileHolderView = itemView;
        }

        private void setReceiverDetails(final MessageModel messageModel, final int position) {
            setSelection(llReceiverFile, messageModel);
            tvName.setText(messageModel.getSenderName());
            tvTime.setText(Utility.convertDateTime("hh:mm:ss aa",
                    "hh:mm aa", messageModel.getTime()));
            tvDate.setText(messageModel.getDate());

            // Same name rule as the sender file row: the text after the last '/', or the whole URL
            // if there is none.
            final String fileName = messageModel.getFileUrl().substring(messageModel.getFileUrl()
                    .lastIndexOf('/') + 1);
            Log.i("SENDER_FILE", "++" + fileName);

            // Same extension rule, dot included. It needs a '.' somewhere in the URL, or
            // substring(-1) throws.
            final String extension = messageModel.getFileUrl().substring(messageModel.getFileUrl().lastIndexOf("."));

            tvFileName.setText(fileName);
            tvFileNameExtension.setText(extension);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDocumentListener.displayDocument(messageModel.getFileUrl(), fileName, extension);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (llReceiverFile.getTag().equals("select")) {
                        selectedMsgList.add(messageList.get(position).getCreatedAt());
                        llReceiverFile.setTag("deselect");
                        llReceiverFile.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_selection));
                    } else {
                        selectedMsgList.remove(messageList.get(position).getCreatedAt());
                        llReceiverFile.setTag("select");
                        llReceiverFile.setBackground(
                                activity.getResources().getDrawable(R.drawable.bg_delete_deselection));
                    }

                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(selectedMsgList, messageModel.getMessage(),
                                position);
                    }
                    // Consumes the long press so the click that opens the document does not also
                    // fire after selecting.
                    return true;
                }
            });
        }
    }

    /* A row shows, and toggles from, its message's selection, whichever row it was bound to before */
    private void setSelection(View view, MessageModel messageModel) {
        // A message in the list is drawn highlighted and tagged "deselect", so its next long press
        // removes it. Any other message gets the plain background and "select". For example, if
        // the list holds this message's createdAt value, the row comes up highlighted even when
        // the holder last showed an unselected message.
        boolean selected = selectedMsgList.contains(messageModel.getCreatedAt());
        view.setTag(selected ? "deselect" : "select");
        view.setBackground(activity.getResources().getDrawable(
                selected ? R.drawable.bg_delete_selection : R.drawable.bg_delete_deselection));
    }

    /**
     * Builds a new dialog on every tap. Nothing here keeps a reference to it, so the close icon's
     * dismiss is the dialog's only exit besides the system's default cancel behaviour.
     */
    private void openImageViewerDialog(String strUrl) {
        final Dialog dialog = new Dialog(activity);
        // The title feature must be requested before setContentView, as Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_image);

        // ivClose and ivDialogImage are looked up in the dialog_image layout just set, so both ids
        // must exist in that layout or findViewById returns null.
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView ivDialogImage = dialog.findViewById(R.id.ivDialogImage);
        // Loads the same value shown in the row into the dialog's larger ImageView, with the
        // larger loader shown while the image loads. The request is scoped to the activity rather
        // than to the dialog.
        Glide.with(activity)
                .load(strUrl)
                .placeholder(R.drawable.loader_large)
                .into(ivDialogImage);

        dialog.show();
    }
}
