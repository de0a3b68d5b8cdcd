/*
 * Binds a list of help articles to RecyclerView rows, showing each article's rendered title and
 * reporting taps to the ArticleSelection callback supplied by the owner. onCreateViewHolder
 * inflates one row per holder, onBindViewHolder fills the title and attaches a click listener, and
 * getItemCount sizes the list from the same list field.
 */
package com.telrevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.R;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.HelpAndSupportModel;

import java.util.ArrayList;

public class SupportArticlesListAdapter extends RecyclerView.Adapter<SupportArticlesListAdapter.ViewHolder> {
    ArrayList<HelpAndSupportModel> list = new ArrayList<>();
    ArrayList<Datum> serverList;
    Context context;
    LayoutInflater inflter;
    ArticleSelection articleSelectionCallback;


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface ArticleSelection {
        public void onArticleSelection(int pos);
    }

    public SupportArticlesListAdapter(Context applicationContext, ArrayList<HelpAndSupportModel> list, ArticleSelection articleSelectionCallback) {
        this.context = applicationContext;
        // The caller's list replaces the default empty one, so a null list makes getItemCount
        // throw.
        this.list = list;
        this.articleSelectionCallback = articleSelectionCallback;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_article_list_design, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.titleTextView.setText(list.get(position).getTitle().getRendered());
        holder.rootLayout.setTag(position);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the reported index follows later
                // moves. It is RecyclerView.NO_POSITION (-1) if the row was removed and the layout
                // has not yet been redone.
                articleSelectionCallback.onArticleSelection(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ConstraintLayout rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title);
            rootLayout = itemView.findViewById(R.id.root);
        }
    }
}
