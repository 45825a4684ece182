/*
 * Shows the part status rows stored locally for one complaint and, on demand, reconciles them with
 * the server. The complaint's local id and server id arrive as Intent extras. Every list display
 * goes through setAdapterToRecyclerView, which re-reads the repository and rebuilds the adapter;
 * it runs on create, restart, resume, after a sync and after repository writes in the sync
 * callbacks. The sync menu item spins the icon, then runs compareLocalToServerDb, which pushes or
 * drops local rows and replaces matched ones, and compareServerToLocal, which pulls server rows
 * missing locally; each fetches the server list on its own.
 */
package com.ralmevex.android.ui.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.model.PartList;
import com.ralmevex.android.domain.repository.HpPartDetailsRepository;
import com.ralmevex.android.domain.service.PartDetailService;
import com.ralmevex.android.domain.service.SavePartDetailsCallBack;
import com.ralmevex.android.domain.service.VolleyCallBackService;
import com.ralmevex.android.domain.service.impl.PartDetailsServiceImpl;
import com.ralmevex.android.ui.adapters.PartStatusRecyclerViewAdapter;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class PartStatusActivity extends AbstractActivity {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView statusDetailsList;
    private TextView noPartDetails;

    /**
     * Local complaint key used for every repository query; serverId is the id passed to the part
     * detail service for the same complaint.
     */
    private int complaintId;
    private int serverId;

    private View syncStatus;
    /**
     * Built on the first sync tap and reused afterwards, so the listener and repeat settings are
     * attached only once.
     */
    private ObjectAnimator rotateAnimation;

    private HpPartDetailsRepository hpPartDetailsRepository = HpPartDetailsRepository.getInstance();
    private PartDetailService partDetailService = PartDetailsServiceImpl.getInstance();

    /**
     * Replaced by a new adapter on each refresh rather than updated in place.
     */
    PartStatusRecyclerViewAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_status);
        addSupportToolbar(this, "Part Status Details", true, false);

        // The launching Intent must carry extras; a missing key reads as 0 from getInt, so the
        // screen would query and sync complaint 0.
        Bundle bundle = getIntent().getExtras();
        complaintId = bundle.getInt("complaintId");
        serverId = bundle.getInt("serverId");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        statusDetailsList = (RecyclerView) findViewById(R.id.partStatusListRecyclerView);

        noPartDetails = (TextView) findViewById(R.id.noPartDetailsFound);

        setAdapterToRecyclerView();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Refresh after coming back from another screen, such as the add screen started from the
        // menu, so newly saved rows appear; onResume runs next and refreshes again.
        setAdapterToRecyclerView();
    }

    //    Menu Addition for Add part status button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.part_status_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; unknown ids return whatever the superclass decides.
        boolean b = true;
        switch(item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.sync_icon:
                // Sync needs a connection; without one only a snackbar is shown and nothing else
                // starts.
                if (CommonUtil.checkInternetConnection()) {
                    // The menu item's view is looked up here because the animation rotates that
                    // view and its listener toggles its enabled state.
                    syncStatus = findViewById(R.id.sync_icon);
                    syncStatusRotation();
                    Toast.makeText(this, "Syncing", Toast.LENGTH_SHORT).show();

                    // The two comparisons each issue their own server request; the refresh right
                    // after them does not wait for their callbacks, which refresh again when they
                    // write.
                    compareLocalToServerDb();
                    compareServerToLocal();
                    setAdapterToRecyclerView();
                } else {

                    Snackbar.make(coordinatorLayout, "No Internet Connection", Snackbar.LENGTH_LONG).show();
                }
                break;

            // Passes both ids on so the add screen works on the same complaint.
            case R.id.add_part_status:
                Intent i = new Intent(this, AddPartStatusNewActivity.class);
                i.putExtra("complaintId", complaintId);
                i.putExtra("serverId", serverId);
                startActivity(i);
                break;

            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }


    @SuppressLint("WrongConstant")
    private void syncStatusRotation() {

         /*Part Status Icon Rotation Animation*/
        if (rotateAnimation == null) {
            // One full turn per run; with 10 repeats and a 1000 ms duration the icon turns 11
            // times, about 11 seconds in all.
            rotateAnimation = ObjectAnimator.ofFloat(syncStatus, View.ROTATION, 360f);
            rotateAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The icon is disabled while spinning so it cannot be tapped again mid-sync.
                    syncStatus.setClickable(false);
                    syncStatus.setEnabled(false);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    syncStatus.setClickable(true);
                    syncStatus.setEnabled(true);
                    // A final refresh when the spin ends picks up rows written by sync callbacks
                    // that finished during it.
                    setAdapterToRecyclerView();


                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel re-enables the icon but skips the final refresh.
                    syncStatus.setClickable(true);
                    syncStatus.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            rotateAnimation.setRepeatCount(10);
            rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimation.setDuration(1000);
        }
        rotateAnimation.start();
    }


    /**
     * The local rows are read once, before the request, so the callback works on that snapshot
     * rather than on the current table.
     */
    public void compareLocalToServerDb() {

        // fetch details from local DB
        List<HpPartDetails> resultDetails = hpPartDetailsRepository.getPartDetailsById(complaintId);

        // call get current part details API
        partDetailService.getPartStatusDetails(serverId, new VolleyCallBackService() {

            @Override
            public void onSuccess(PartList partList) {

                //A. server : zero & local not zero then save dirty local details to server, delete the rest locally.
                Log.i("resultGet", "---" + partList.getHpPartDetails());
                // Case A: the server has no rows. Dirty local rows are posted and then marked with
                // the returned id; clean local rows are deleted.
                if (partList.getHpPartDetails().size() == 0) {

                    if (resultDetails != null && !resultDetails.isEmpty()) {

                        for (final HpPartDetails localDetails : resultDetails) {
                            if (localDetails.isDirty()) {
                                // call save API
                                partDetailService.savePartDetails(serverId, localDetails, new SavePartDetailsCallBack() {
                                    @Override
                                    public void onSuccess(String id) {

                                        // POST SUCCESS, then clear the local dirty flag
                                        boolean updated = hpPartDetailsRepository.updateDB(false, id, localDetails) > 0;
                                        Log.i("updated", "---" + updated);

                                        setAdapterToRecyclerView();

                                    }
                                });

                            } else {
                                // delete from local

                                int rowDeleted = hpPartDetailsRepository.deletePartDetails(localDetails.getComplaint_fk()
                                        , localDetails.getPartOrderNumber(), localDetails.getPartNumber(), localDetails.getLineNumber());
                                Log.i("rowDeleted", "---" + rowDeleted);
                                setAdapterToRecyclerView();
                            }

                        }
                    }

                } else {

                    // Case B: the server has rows. Each local row is compared with every server
                    // row by order number, part number and line number, ignoring case.
                    if (resultDetails != null && !resultDetails.isEmpty()) {
                        for (final HpPartDetails localDetails : resultDetails) {
                            Log.i("result", "--" + String.valueOf(resultDetails));
                            // Counts server rows that do not match this local row; if it ends
                            // equal to the server list size, nothing matched. Example: 3 server
                            // rows with one match end at 2, so the row counts as present.
                            int numberOfMatchesFound = 0;
                            for (int idx = 0; idx < partList.getHpPartDetails().size(); idx++) {
                                if (localDetails.getPartOrderNumber().equalsIgnoreCase((partList.getHpPartDetails().get(idx).getPartOrderNumber()))
                                        && localDetails.getPartNumber().equalsIgnoreCase((partList.getHpPartDetails().get(idx).getPartNumber()))
                                        && localDetails.getLineNumber().equalsIgnoreCase(partList.getHpPartDetails().get(idx).getLineNumber())) {

                                    /*Replace Local from Server*/

                                    Log.i("details", "--" + String.valueOf(partList.getHpPartDetails().get(idx)) + "----" + localDetails);
                                    // A matched row is replaced: the local copy is deleted, and
                                    // only if exactly one row went away is the server copy
                                    // inserted and marked with its server id.
                                    int rowDeleted = hpPartDetailsRepository.deletePartDetails(localDetails.getComplaint_fk()
                                            , localDetails.getPartOrderNumber(), localDetails.getPartNumber(), localDetails.getLineNumber());

                                    if (rowDeleted == 1) {
                                        hpPartDetailsRepository.persistToLocal(localDetails.getComplaint_fk(), partList.getHpPartDetails().get(idx));
                                        hpPartDetailsRepository.updateDB(false, Integer.toString(partList.getHpPartDetails().get(idx).getId()), partList.getHpPartDetails().get(idx));
                                    }

                                } else {
                                    numberOfMatchesFound += 1;
                                }
                            }
                            // No server row matched: dirty rows are posted and clean rows deleted
                            // as in case A, but no refresh is triggered from this branch.
                            if (numberOfMatchesFound == partList.getHpPartDetails().size()) {
                                // not found on server: save dirty details, delete clean ones
                                if (localDetails.isDirty()) {
                                    // call save API
                                    partDetailService.savePartDetails(serverId, localDetails, new SavePartDetailsCallBack() {
                                        @Override
                                        public void onSuccess(String id) {

                                            // POST SUCCESS, then clear the local dirty flag
                                            boolean updated = hpPartDetailsRepository.updateDB(false, id, localDetails) > 0;
                                            Log.i("updated", "---" + updated);

                                        }
                                    });

                                } else {
                                    // delete from local

                                    int rowDeleted = hpPartDetailsRepository.deletePartDetails(localDetails.getComplaint_fk()
                                            , localDetails.getPartOrderNumber(), localDetails.getPartNumber(), localDetails.getLineNumber());
                                    Log.i("rowDeleted", "---" + rowDeleted);
                                }
                            }
                        }
                    }

                }
            }


            @Override
            public void onError(String err) {
                Log.i("ErrorMessage", "getPartDetailsFromServer" + err);
            }

        });

        //Here we are setting data in recycler View Adapter
        setAdapterToRecyclerView();


    }

    /**
     * Inserts server rows that have no local counterpart, stored under the local complaint id.
     */
    private void compareServerToLocal() {

        // fetch details from local DB
        final List<HpPartDetails> resultDetails = hpPartDetailsRepository.getPartDetailsById(complaintId);

        // call get current part details API
        partDetailService.getPartStatusDetails(serverId, new VolleyCallBackService() {

            @Override
            public void onSuccess(PartList resList) {

                //B(a) local is null, then persist server details to local
                if (resultDetails == null) {
                    if (resList.getHpPartDetails().size() > 0) {
                        for (HpPartDetails sm : resList.getHpPartDetails()) {

                            // Each server row is stored and then marked with its server id, the
                            // same pair of calls used for replaced rows in compareLocalToServerDb.
                            hpPartDetailsRepository.persistToLocal(complaintId, sm);
                            hpPartDetailsRepository.updateDB(false, Integer.toString(sm.getId()), sm);
                            setAdapterToRecyclerView();
                        }
                    }

                } else {
                    //B(b) local and server both present, then persist server details missing locally
                    if (resList.getHpPartDetails().size() > 0) {
                        for (HpPartDetails sm : resList.getHpPartDetails()) {

                            // Counts local rows that differ from this server row; a match leaves
                            // the count unchanged. Example: with 4 local rows and none matching
                            // the count is 4, equal to the size, so the row is inserted; one match
                            // gives 3 and it is skipped.
                            int numberOfMatchesFound = 0;
                            for (HpPartDetails localDetails : resultDetails) {
                                if (localDetails.getPartOrderNumber().equalsIgnoreCase((sm.getPartOrderNumber()))
                                        && localDetails.getPartNumber().equalsIgnoreCase((sm.getPartNumber()))
                                        && localDetails.getLineNumber().equalsIgnoreCase(sm.getLineNumber())) {
                                    numberOfMatchesFound = numberOfMatchesFound;
                                } else {
                                    numberOfMatchesFound++;
                                }
                            }
                            if (numberOfMatchesFound == resultDetails.size()) {
                                hpPartDetailsRepository.persistToLocal(complaintId, sm);
                                hpPartDetailsRepository.updateDB(false, Integer.toString(sm.getId()), sm);
                                setAdapterToRecyclerView();

                            }
                        }
                    }
                }


            }

            @Override
            public void onError(String err) {
            }
        });
    }

    /**
     * Re-reads all rows for the complaint and builds a fresh layout manager and adapter on each
     * call; a null or empty result clears the adapter and shows the empty-state text instead.
     */
    private void setAdapterToRecyclerView() {
        List<HpPartDetails> resultDetails = hpPartDetailsRepository.getPartDetailsById(complaintId);
        if (resultDetails != null && resultDetails.size() > 0) {

            Log.i("resultSize", resultDetails.size() + "---" + resultDetails.toString());
            ArrayList<HpPartDetails> listStatus = new ArrayList<>(resultDetails);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            statusDetailsList.setLayoutManager(mLayoutManager);
            customAdapter = new PartStatusRecyclerViewAdapter(
                    PartStatusActivity.this, listStatus);
            statusDetailsList.setAdapter(customAdapter);

            noPartDetails.setVisibility(View.GONE);
            customAdapter.notifyDataSetChanged();
        } else {
            statusDetailsList.setAdapter(null);
            noPartDetails.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refresh every time the screen returns to the foreground.
        setAdapterToRecyclerView();
    }


}
