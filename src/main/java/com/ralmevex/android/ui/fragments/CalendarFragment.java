package com.ralmevex.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CalendarFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Launches the calendar picker screen instead of building a view here.
            startActivity(new Intent(getContext(), org.openintents.calendarpicker.month.CalendarTabFragment.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default Fragment view is returned, so this fragment shows nothing itself; the
        // picker is launched once, when the fragment is first created.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
