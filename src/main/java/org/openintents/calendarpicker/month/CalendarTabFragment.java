/*
 * Puts the month view inside this fragment's own layout. The view inflates calendar_container, and
 * once the view exists a MonthFragment tagged with its class name is placed into calendarContainer
 * through the child fragment manager.
 */
package org.openintents.calendarpicker.month;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmevex.mobile.R;

/**
 * The calendar tab: holds the month view of the scheduled calls.
 */
public class CalendarTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The month fragment is added only when the container is empty, so a view rebuilt over
        // fragments the child manager already holds gets no second copy.
        if (getChildFragmentManager().findFragmentById(R.id.calendarContainer) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.calendarContainer, new MonthFragment(), MonthFragment.class.getName())
                    .commit();
        }
    }
}
