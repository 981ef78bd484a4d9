/*
 * Shows a breadcrumb path of QDContact entries in a RecyclerView, where the last item is the
 * current level. Callers push with addContact or addContacts and pop with removeLast. Tapping an
 * earlier item cuts the path back to it through truncateTo, then reports that item's id and type
 * to NavigationListener.
 */
package com.elbenor.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

public class QDContactNavigationAdapter extends RecyclerView.Adapter<QDContactNavigationAdapter.NavigationViewHolder> {

    public List<QDContact> contacts;
    public Context context;
    public NavigationListener listener;

    public QDContactNavigationAdapter(Context context) {
        this.context = context;
        contacts = new ArrayList<>();
    }

    /**
     * Keeps items 0 through index; a path of four with index 1 keeps two. subList returns a view
     * backed by the previous list, so later adds and removes go through that view.
     */
    public void truncateTo(int index) {
        contacts = contacts.subList(0, index + 1);
        notifyDataSetChanged();
    }

    public void addContact(QDContact contact) {
        contacts.add(contact);
        notifyDataSetChanged();
    }

    public void addContacts(List<QDContact> array) {
        contacts.addAll(array);
        notifyDataSetChanged();
    }

    /**
     * Expects a non-empty path, as does getLastContact.
     */
    public void removeLast() {
        contacts.remove(getItemCount() - 1);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder v, final int p) {
        final QDContact contact = contacts.get(p);
        v.title.setText(contact.getName());
        // Every item gets the darker grey except a last item that is not also the first; a
        // one-item path is therefore drawn dark.
        if (p == 0 || p != getItemCount() - 1) {
            v.title.setTextColor(Color.parseColor("#646464"));
        } else {
            v.title.setTextColor(Color.parseColor("#909090"));
        }
        // The separator arrow is dropped only after the final item.
        if (p == getItemCount() - 1) {
            v.arrow.setVisibility(View.GONE);
        } else {
            v.arrow.setVisibility(View.VISIBLE);
        }
        v.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current level does nothing.
                if (p == getItemCount() - 1) {
                    return;
                }
                if (listener != null) {
                    // The path is cut only when a listener is set, and before the callback, so the
                    // listener already sees the shortened path.
                    truncateTo(p);
                    listener.onNavigate(contact.getId(), contact.getType());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public QDContact getLastContact() {
        return contacts.get(getItemCount() - 1);
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup v, int t) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_contact_navigation, null);
        NavigationViewHolder holder = new NavigationViewHolder(itemView);
        return holder;
    }

    public class NavigationViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView arrow;

        public NavigationViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_title);
            arrow = v.findViewById(R.id.iv_arrow);
        }
    }

    public interface NavigationListener {
        void onNavigate(String id, int type);
    }
}
