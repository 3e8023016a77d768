// Stand-in for the chat UI kit's contact list (the kit is not usable here: it needs androidx),
// a support Fragment with its views built in code. Rows show the nickname (or user name), sorted
// by index letter ("#" last); a tap on a contact row reports that contact.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shows each contact from the map given through setContactsMap as a single text row with its
 * nickname or user name, sorted by index letter and then by that name, and passes taps on header
 * rows to any click listener the subclass set in setUpView; unlike the kit's contact list, it
 * shows no avatar, no letter section headers and no letter sidebar.
 */
public class EaseContactListFragment extends Fragment {

    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }

    protected ListView listView;
    private Map<String, EaseUser> contactsMap;
    private EaseContactListItemClickListener itemClickListener;
    private final List<EaseUser> contacts = new ArrayList<>();
    private ContactAdapter adapter;

    public void setContactsMap(Map<String, EaseUser> map) {
        contactsMap = map;
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
        // Header rows keep any click handling the subclass gave the list.
        final AdapterView.OnItemClickListener headerListener = listView.getOnItemClickListener();
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= contacts.size()) {
                    if (headerListener != null) {
                        headerListener.onItemClick(parent, view, position, id);
                    }
                } else if (itemClickListener != null) {
                    itemClickListener.onListItemClicked(contacts.get(index));
                }
            }
        });
        refresh();
    }

    /** Hook run before the adapter is set: subclasses add their header views here. */
    protected void setUpView() {
    }

    /** Reads the contacts map again, sorts it and redraws the list. */
    public void refresh() {
        contacts.clear();
        if (contactsMap != null) {
            contacts.addAll(contactsMap.values());
        }
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                int byLetter = letterKey(a).compareTo(letterKey(b));
                return byLetter != 0 ? byLetter : displayName(a).compareTo(displayName(b));
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** "#" sorts after the letters. */
    private static String letterKey(EaseUser user) {
        String letter = user.getInitialLetter();
        return TextUtils.isEmpty(letter) || "#".equals(letter) ? "\uffff" : letter;
    }

    private static String displayName(EaseUser user) {
        return TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public EaseUser getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(16);
            }
            row.setText(displayName(contacts.get(position)));
            return row;
        }
    }
}
