/*
 * Lists part status records in a RecyclerView. Each row shows the order number, part number and
 * line number joined by "--", plus three attribute fields and a sync icon chosen by the dirty
 * flag. Deleting a row first asks for confirmation in a Yes/No dialog. A dirty record is removed
 * from the local repository and from the list right away. A clean record is first deleted on the
 * server through PartDetailService, and is removed locally only when that callback reports
 * success. Both paths change the shared details list and then call notifyDataSetChanged to redraw.
 */
package com.ralmevex.android.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.model.PartList;
import com.ralmevex.android.domain.repository.HpPartDetailsRepository;
import com.ralmevex.android.domain.service.PartDetailService;
import com.ralmevex.android.domain.service.VolleyCallBackService;
import com.ralmevex.android.domain.service.impl.PartDetailsServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.List;

public class PartStatusRecyclerViewAdapter extends RecyclerView.Adapter<PartStatusRecyclerViewAdapter.ViewHolder> {

    Context context;
    List<HpPartDetails> details;
    /**
     * The repository and the service are both shared instances taken from their getInstance
     * methods.
     */
    private HpPartDetailsRepository hpPartDetailsRepository = HpPartDetailsRepository.getInstance();
    private PartDetailService partDetailService = PartDetailsServiceImpl.getInstance();


    /**
     * The adapter keeps the caller's list by reference, so removing a row also removes it from
     * that list.
     */
    public PartStatusRecyclerViewAdapter(Context context, List<HpPartDetails> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public PartStatusRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView itself attaches the view later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partstatus_detail_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.partStatus.setText(details.get(position).getPartOrderNumber() + "--" + details.get(position).getPartNumber() + "--" + details.get(position).getLineNumber());
        // Dirty records show the failure icon and clean ones show the success icon. Both
        // visibilities are set every time because holders are reused across rows.
        if (details.get(position).isDirty()) {
            holder.successSync.setVisibility(View.GONE);
            holder.failureSync.setVisibility(View.VISIBLE);

        } else {
            holder.successSync.setVisibility(View.VISIBLE);
            holder.failureSync.setVisibility(View.GONE);
        }
        // The attribute fields map to the labels as follows: attribute1 to the installed PO
        // number, attribute7 to the removed serial number and attribute8 to the removed part
        // number.
        holder.installedPoNo.setText(details.get(position).getAttribute1());
        holder.removedSlNo.setText(details.get(position).getAttribute7());
        holder.removedPartNo.setText(details.get(position).getAttribute8());
        holder.deletePartDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is built from the root view's context, which is the context of the
                // window hosting the list.
                AlertDialog.Builder altBld = new AlertDialog.Builder(v.getRootView().getContext());
                // Because the dialog is not cancelable, back presses and outside taps do not close
                // it, so only Yes or No dismisses it.
                altBld.setMessage("Part Status will be Deleted. Do you wish to continue?").setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // The local delete is keyed by the complaint key, order
                                        // number, part number and line number, and the row is then
                                        // dropped by its index.
                                        if (details.get(position).isDirty()) {
                                            hpPartDetailsRepository.deletePartDetails(details.get(position).getComplaint_fk(),
                                                    details.get(position).getPartOrderNumber(),
                                                    details.get(position).getPartNumber(),
                                                    details.get(position).getLineNumber());
                                            details.remove(position);
                                            PartStatusRecyclerViewAdapter.this.notifyDataSetChanged();
                                        } else {
                                            // The item is kept before the asynchronous call so
                                            // that the success callback removes the same object by
                                            // value. It does not reuse the index, which may no
                                            // longer match once the request returns.
                                            final HpPartDetails item = details.get(position);
                                            // The server call is asynchronous. The local record is
                                            // deleted and the row removed only once the server
                                            // delete succeeds.
                                            partDetailService.deletePartDetails(item.getServerId(), new VolleyCallBackService() {

                                                @Override
                                                public void onSuccess(PartList partList) {
                                                    hpPartDetailsRepository.deletePartDetails(item.getComplaint_fk(),
                                                            item.getPartOrderNumber(),
                                                            item.getPartNumber(),
                                                            item.getLineNumber());
                                                    details.remove(item);
                                                    PartStatusRecyclerViewAdapter.this.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onError(String errorMessage) {
                                                    // The raw error text is logged before the user sees
                                                    // any message.
                                                    Log.i("ErrorMessage", errorMessage);
                                                    // A "timeout" error shows the session toast. Any other
                                                    // error shows a general failure toast.
                                                    if (errorMessage != null && errorMessage.equals("timeout")) {
                                                        // The toast takes its context from the clicked view,
                                                        // because the dialog's callback has no context of
                                                        // its own.
                                                        Toast.makeText(v.getRootView().getContext(), "Session TimeOut try After Sometime", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(v.getRootView().getContext(), "Part Status could not be deleted. Try again later", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // No just closes the dialog and changes nothing.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = altBld.create();
                alert.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (details != null ? details.size() : 0);
    }

    /**
     * Looks up the row's child views once per inflated layout, so binds reuse them instead of
     * searching again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView partStatus, removedPartNo, removedSlNo, installedPoNo;
        ImageView successSync, failureSync, deletePartDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            partStatus = (TextView) itemView.findViewById(R.id.partstatus);
            removedPartNo = (TextView) itemView.findViewById(R.id.removedPartNumber);
            removedSlNo = (TextView) itemView.findViewById(R.id.removedSlNumber);
            installedPoNo = (TextView) itemView.findViewById(R.id.installedPoNumber);
            failureSync = (ImageView) itemView.findViewById(R.id.errorSyncImage);
            successSync = (ImageView) itemView.findViewById(R.id.successSyncImage);
            deletePartDetails = (ImageView) itemView.findViewById(R.id.deletepartdetails);
        }
    }


}
