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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Launches the calendar picker screen instead of building a view here.
        startActivity(new Intent(getContext(), org.openintents.calendarpicker.a.a_2.class));
        // The default Fragment view is returned, so this fragment shows nothing itself, and the
        // picker is launched again each time the view is recreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
