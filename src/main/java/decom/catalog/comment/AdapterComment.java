/*
 * Feeds Comment records into a RecyclerView, one row_comment card per comment. The adapter holds
 * the list it is given by reference, so addAll appends to the caller's list and then redraws every
 * row. Each ViewHolder looks up its views once, and bind colours and fills them for each comment.
 */
package decom.catalog.comment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import decom.catalog.R;
import decom.catalog.model.Comment;
import decom.catalog.util.Constants;
import decom.catalog.widget.DecomTextView;

import java.util.ArrayList;

public class AdapterComment extends RecyclerView.Adapter<AdapterComment.ViewHolder> {

    // Save Attributes
    private ArrayList<Comment> list;
    private Context context;

    /**
     * The list must not be null, because getItemCount reads its size.
     */
    public AdapterComment(Context context, ArrayList<Comment> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(context, list.get(position));
    }


    /**
     * Appends a page and refreshes every row with notifyDataSetChanged instead of an inserted
     * range.
     */
    public void addAll(ArrayList<Comment> _list) {
        list.addAll(_list);
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private DecomTextView textDate;
        private DecomTextView textRequest;
        private DecomTextView textResponse;


        public ViewHolder(View v) {
            super(v);
            textDate = (DecomTextView) v.findViewById(R.id.Date);
            textRequest = (DecomTextView) v.findViewById(R.id.Request);
            textResponse = (DecomTextView) v.findViewById(R.id.Response);
            cardView = (CardView) v.findViewById(R.id.cardView);
        }

        /**
         * Both text areas are set to visible or gone on every bind because holders are recycled;
         * otherwise a holder last used for a comment with a response would keep showing it.
         */
        public void bind(Context context, Comment comment) {

            cardView.setCardBackgroundColor(Constants.parseColor(context.getResources(), comment.BackColor, true));
            textDate.setText(comment.RequestDate);
            textDate.setTextColor(Constants.parseColor(context.getResources(), comment.HeadrColor, false));

            if (!TextUtils.isEmpty(comment.Request)) {
                textRequest.setVisibility(View.VISIBLE);

                textRequest.setTextColor(Constants.parseColor(context.getResources(), comment.RequestColor, false));
                String text = "";
                // A non-empty inquirer name is put on its own first line, giving the name, a
                // newline, then the request text.
                if (!TextUtils.isEmpty(comment.InquirerName)) {
                    text += comment.InquirerName + "\n";
                }
                text += comment.Request;
                textRequest.setText(text);

            } else {
                textRequest.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(comment.Response)) {
                textResponse.setVisibility(View.VISIBLE);

                textResponse.setTextColor(Constants.parseColor(context.getResources(), comment.ResponseColor, false));
                textResponse.setText(comment.Response);

            } else {
                textResponse.setVisibility(View.GONE);
            }
        }
    }
}
