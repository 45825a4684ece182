package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A manager's view of the team's attendance for today: who has punched in and out, and the
 * approval state of each punch. A row opens the punch for approval.
 */
public class AttendanceListActivity extends AbstractActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();
    private AttendanceService attendanceService = AttendanceServiceImpl.getInstance();
    private NavigationDrawer nDrawer;
    private SwipeRefreshLayout refreshLayout;
    private TextView noDataText;
    private final List<AttendanceDTO> rows = new ArrayList<>();
    private AttendanceAdapter rAdapter;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /** The fetch answers through the shared Volley queue: while the list is shown, each attendance answer redraws it. */
    private final RequestQueue.RequestFinishedListener<Object> redraw = new RequestQueue.RequestFinishedListener<Object>() {
        @Override
        public void onRequestFinished(Request<Object> request) {
            if (!request.getUrl().contains("api/attendance/")) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAttendance();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_list);
        Toolbar toolbar = addSupportToolbar(this, "Attendance", false, true);
        nDrawer = new NavigationDrawer(this, toolbar);
        noDataText = (TextView) findViewById(R.id.noDataMessage);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.attendanceRefresh);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView rView = (RecyclerView) findViewById(R.id.attendanceListRecyclerView);
        rAdapter = new AttendanceAdapter();
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(this));
        attendanceService.getUserAttendanceIds(new Date());
    }

    @Override
    protected void onResume() {
        super.onResume();
        VolleyQueue.getInstance().getRequestQueue().addRequestFinishedListener(redraw);
        showAttendance();
    }

    @Override
    protected void onPause() {
        VolleyQueue.getInstance().getRequestQueue().removeRequestFinishedListener(redraw);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        attendanceService.getUserAttendanceIds(new Date());
        showAttendance();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        if (!nDrawer.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    private void showAttendance() {
        rows.clear();
        List<AttendanceDTO> today = attendanceRepository.getAttendanceData(new Date());
        if (today != null) {
            rows.addAll(today);
        }
        rAdapter.notifyDataSetChanged();
        noDataText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceHolder> {

        @Override
        public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttendanceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceHolder holder, int position) {
            final AttendanceDTO dto = rows.get(position);
            holder.name.setText(dto.getUserName());
            holder.punchIn.setText(dto.getPunchTime() != null ? "In: " + timeFormat.format(dto.getPunchTime()) : "Not punched in");
            holder.punchOut.setText(dto.getPunchOutTime() != null ? "Out: " + timeFormat.format(dto.getPunchOutTime()) : "");
            holder.status.setText(dto.getPunchTime() != null && dto.getPunchAttendanceStatus() != null ? dto.getPunchAttendanceStatus() : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttendanceListActivity.this, AttendanceDetailActivity.class);
                    intent.putExtra("obj", dto);
                    intent.putExtra("HAS_PUNCHED", dto.getPunchTime() != null);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class AttendanceHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView punchIn;
            TextView punchOut;
            TextView status;

            AttendanceHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.attendanceUserName);
                punchIn = (TextView) itemView.findViewById(R.id.attendancePunchIn);
                punchOut = (TextView) itemView.findViewById(R.id.attendancePunchOut);
                status = (TextView) itemView.findViewById(R.id.attendanceStatus);
            }
        }
    }
}
