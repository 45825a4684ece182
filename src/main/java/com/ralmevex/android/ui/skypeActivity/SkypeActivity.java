/*
 * Shows a contact screen with a fixed Skype button and a vertical list of groups from VirtualData,
 * where each group row holds a title and a nested list of Social contacts. RecViewAdapter binds
 * each group through a RecViewHolder, which hands that group's contacts to its own
 * ChildRecViewAdapter. Each ChildViewHolder dims and disables a contact whose shift, split from
 * text of the form "<start> TO <end>", does not cover the current time. A contact's icons open a
 * Skype chat-or-call dialog, a WhatsApp web link with a country prefix, or callNumber with the
 * phone number. The list gets an adapter only when VirtualData returns a non-empty list.
 */
package com.ralmevex.android.ui.skypeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SkypeActivity extends AbstractActivity {

    NavigationDrawer nDrawer;
    RecyclerView mRview;
    Button skypeButton;
    RecViewAdapter recViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skype);
        // The toolbar returned here is handed to NavigationDrawer so the drawer attaches to it.
        Toolbar toolbar = addSupportToolbar(SkypeActivity.this, "Virtual Assistance", false, true);
        nDrawer = new NavigationDrawer(SkypeActivity.this, toolbar);
        skypeButton = (Button) findViewById(R.id.skype_button);
        mRview = (RecyclerView) findViewById(R.id.skypeRecView);
        // Outer list scrolls vertically; each row builds its own vertical child list in
        // RecViewHolder.
        mRview.setLayoutManager(new LinearLayoutManager(SkypeActivity.this, LinearLayoutManager.VERTICAL, false));

        skypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same skype:<id>?<action> URI form as skype(), but always with one fixed
                // name and the call action.
                Uri uri = Uri.parse("skype:" + "demo.support" + "?call");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // When VirtualData has no entries, the RecyclerView is left without an adapter, so the
        // list stays empty.
        if (VirtualData.getData() != null && VirtualData.getData().size() > 0)
            setAdapter();
    }

    /**
     * Creates the outer adapter and gives it the VirtualData list itself, then attaches it.
     */
    private void setAdapter() {
        recViewAdapter = new RecViewAdapter(SkypeActivity.this);
        recViewAdapter.setData(VirtualData.getData());
        mRview.setAdapter(recViewAdapter);
    }


    /**
     * Builds a plain-text ACTION_SEND restricted to the com.whatsapp package and wraps it in a
     * chooser; ActivityNotFoundException is caught and reported with a toast instead of ending the
     * activity.
     */
    public void sendWhatsapp() {

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");

        sendIntent.setType("text/plain");

        sendIntent.setPackage("com.whatsapp");
        try {
            startActivity(Intent.createChooser(sendIntent, "Send Message"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(SkypeActivity.this, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Outer adapter with one row per RecViewModel. setData must be called before the RecyclerView
     * asks for getItemCount, because recViewList starts null.
     */
    public class RecViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<RecViewModel> recViewList;

        public RecViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // View types 0, 1 and 2 all inflate the same layout into a RecViewHolder; any other
            // type leaves viewHolder null.
            switch (viewType) {
                case 0:
                    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                    View view = layoutInflater.inflate(R.layout.layout_horizontal_skype, parent, false);
                    viewHolder = new RecViewHolder(view);

                    break;
                case 1:
                    LayoutInflater layoutInflater1 = LayoutInflater.from(parent.getContext());
                    View view1 = layoutInflater1.inflate(R.layout.layout_horizontal_skype, parent, false);
                    viewHolder = new RecViewHolder(view1);

                    break;
                case 2:
                    LayoutInflater layoutInflater2 = LayoutInflater.from(parent.getContext());
                    View view2 = layoutInflater2.inflate(R.layout.layout_horizontal_skype, parent, false);
                    viewHolder = new RecViewHolder(view2);

                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Each of the three types binds the same way by passing the row's model to sendData; a
            // type of -1 matches no case and binds nothing.
            switch (getItemViewType(position)) {
                case 0:
                    if (holder instanceof RecViewHolder) {
                        RecViewHolder viewHolder = (RecViewHolder) holder;

                        viewHolder.sendData(recViewList.get(position));
                    }

                    break;
                case 1:
                    if (holder instanceof RecViewHolder) {
                        RecViewHolder viewHolder = (RecViewHolder) holder;

                        viewHolder.sendData(recViewList.get(position));
                    }

                    break;
                case 2:
                    if (holder instanceof RecViewHolder) {
                        RecViewHolder viewHolder = (RecViewHolder) holder;

                        viewHolder.sendData(recViewList.get(position));
                    }

                    break;
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Returns the model's type when it is 0, 1 or 2 and -1 otherwise; for example, a model
            // of type 1 gives view type 1, and one of type 5 gives -1.
            int viewType = -1;
            switch (recViewList.get(position).getType()) {
                case 0:
                    viewType = recViewList.get(position).getType();
                    break;
                case 1:
                    viewType = recViewList.get(position).getType();
                    break;
                case 2:
                    viewType = recViewList.get(position).getType();
                    break;
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            return recViewList.size();
        }

        /**
         * Keeps the caller's list by reference, so later changes to it show only once the adapter
         * is notified.
         */
        public void setData(ArrayList<RecViewModel> data) {
            this.recViewList = data;
        }

        /**
         * Each outer row owns one vertical child list and one ChildRecViewAdapter, created once
         * per holder and reused as the holder is rebound to other groups.
         */
        public class RecViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            RecyclerView childRViews;
            ChildRecViewAdapter childRecViewAdapter;

            public RecViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_title_hori);
                childRViews = (RecyclerView) itemView.findViewById(R.id.rv_skype_ids);
                childRViews.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                childRecViewAdapter = new ChildRecViewAdapter(context);
            }

            /**
             * Replaces the child adapter's data with this group's contacts and reattaches it. With
             * no contacts the child list gets no adapter, so a recycled holder stops showing the
             * previous group's contacts.
             */
            public void sendData(RecViewModel recViewModel) {
                textView.setText(recViewModel.getTypeTitle());
                if (recViewModel.getRawData() != null && recViewModel.getRawData().size() > 0) {
                    childRecViewAdapter.sendData(recViewModel.getRawData());
                    Log.e("Child-Data", "----" + recViewModel.getRawData());
                    childRViews.setAdapter(childRecViewAdapter);
                } else {
                    childRViews.setAdapter(null);
                }
            }
        }

    }

    /**
     * Inner adapter over one group's Social contacts. Like the outer one, it needs sendData before
     * it is attached, since childList starts null.
     */
    public class ChildRecViewAdapter extends RecyclerView.Adapter<ChildRecViewAdapter.ChildViewHolder> {

        Context context;
        ArrayList<Social> childList;

        public ChildRecViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.layout_child_skype, parent, false);
            return new ChildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, int position) {
            holder.onBind(childList, position);
        }

        @Override
        public int getItemCount() {
            return childList.size();
        }

        public void sendData(ArrayList<Social> childList) {
            this.childList = childList;
        }

        /**
         * Handles clicks for its own Skype, WhatsApp and phone icons, resolving the contact from
         * the holder's current adapter position.
         */
        public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView childText,tvShift;
            ImageView ivSkype, ivWhatsapp,ivPhone;
            LinearLayout linearLayout;
            Drawable.ConstantState defaultBackground;

            public ChildViewHolder(View itemView) {
                super(itemView);
                childText = (TextView) itemView.findViewById(R.id.tv_title_skype_child);
                ivSkype = (ImageView) itemView.findViewById(R.id.iv_skype);
                ivWhatsapp = (ImageView) itemView.findViewById(R.id.iv_whatsapp);
                tvShift = (TextView)itemView.findViewById(R.id.tv_title_shift);
                ivPhone = (ImageView)itemView.findViewById(R.id.iv_phone);
                linearLayout = (LinearLayout)itemView.findViewById(R.id.ll_container_va);
                // The container's starting background is saved as a ConstantState, so a fresh
                // drawable can restore it when a recycled holder moves from an off-shift contact
                // to an on-shift one.
                defaultBackground = linearLayout.getBackground() != null ? linearLayout.getBackground().getConstantState() : null;

                ivWhatsapp.setOnClickListener(this);
                ivSkype.setOnClickListener(this);
                ivPhone.setOnClickListener(this);
            }

            public void onBind(ArrayList<Social> data, int position) {
                childText.setText(data.get(position).getEmployeeName());
                tvShift.setText(data.get(position).getShiftTime());
                String shiftTime = data.get(position).getShiftTime();
                // The shift text must contain TO, as in "<start> TO <end>", because time[1] is
                // read without a length check; both parts are trimmed before being timed.
                final String [] time = shiftTime.split("TO");
                String start = time[0].trim();
                String end  = time[1].trim();
                // Grey out and disable contacts outside their shift
                if((VirtualData.getTiming(start)>VirtualData.getTiming(VirtualData.getTime()))||(VirtualData.getTiming(end)<VirtualData.getTiming(VirtualData.getTime()))){
                    Log.e("Time-Availble","-------");
                    // Off shift means the start is later than now or the end is earlier than now,
                    // compared through VirtualData.getTiming. For example, if getTiming gave 9 for
                    // start, 18 for end and 20 for now, the end test is true and the row is
                    // dimmed.
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.nav_divider_color));
                    linearLayout.setAlpha(0.5f);
                    ivWhatsapp.setEnabled(false);
                    ivSkype.setEnabled(false);
                    ivPhone.setEnabled(false);
                } else {
                    // Both branches set background, alpha and enabled state, because holders are
                    // reused and would otherwise keep the previous contact's look.
                    linearLayout.setBackgroundDrawable(defaultBackground != null ? defaultBackground.newDrawable() : null);
                    linearLayout.setAlpha(1f);
                    ivWhatsapp.setEnabled(true);
                    ivSkype.setEnabled(true);
                    ivPhone.setEnabled(true);
                }
                Log.e("Time-",""+"---"+time[0]);
                Log.e("Time-Check",""+"---"+VirtualData.getTiming(time[0].trim())+"----"+VirtualData.getTime());

                // A missing or empty Skype or WhatsApp id hides that icon with INVISIBLE, which
                // keeps its space so the row does not shift; the phone icon's visibility is not
                // changed here.
                if (data.get(position).getSkypeId() == null || data.get(position).getSkypeId().isEmpty()) {
                    ivSkype.setVisibility(View.INVISIBLE);
                } else {
                    ivSkype.setVisibility(View.VISIBLE);
                }
                if (data.get(position).getWhatsappId() == null || data.get(position).getWhatsappId().isEmpty()) {
                    ivWhatsapp.setVisibility(View.INVISIBLE);
                } else {
                    ivWhatsapp.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onClick(View view) {

                // Skype is gated on the install check, while the WhatsApp and phone icons pass the
                // contact's value straight on.
                switch (view.getId()) {
                    case R.id.iv_skype:
                        if (isSkypeInstalled())
                            showAlertDialog(childList.get(getAdapterPosition()).skypeId, SkypeActivity.this);
                        else
                            Toast.makeText(context, "Please install Skype Application", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.iv_whatsapp:
                        openWhatsApp(childList.get(getAdapterPosition()).whatsappId);
                        break;
                    case R.id.iv_phone:
                        callNumber(childList.get(getAdapterPosition()).phoneNumber);
                        break;
                }

            }

            /**
             * Offers chat or call for one Skype id. The message option dismisses the dialog and
             * then starts the chat, and the call option starts the call and then dismisses; both
             * go through skype().
             */
            private void showAlertDialog(final String skypeId, final Activity activity) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                LayoutInflater inflater = activity.getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.skype_alert_layout, null);
                dialogBuilder.setView(dialogView);
                TextView callView = (TextView) dialogView.findViewById(R.id.tv_call);
                TextView msgView = (TextView) dialogView.findViewById(R.id.tv_message);

                // Created before the listeners are set so they can capture it as a final local and
                // dismiss it.
                final AlertDialog dialog = dialogBuilder.create();

                msgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        skype(skypeId, "chat");
                    }
                });

                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        skype(skypeId, "call");
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }


    /**
     * Opens the WhatsApp web send link with an empty text parameter; for example, an id of 12345
     * becomes phone=9112345. Any exception while starting is caught and its stack trace printed,
     * so a failure leaves the screen as it was.
     */
    public void openWhatsApp(String mNumber) {
        try {
            String toNumber = "91" + mNumber; // Prefix the country code, without + or leading zeros
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + toNumber + "&text="));
            startActivity(sendIntent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Looks the package up by name and returns true when info comes back. NameNotFoundException
     * means the app is absent and gives false.
     */
    @SuppressLint("WrongConstant")
    private boolean isSkypeInstalled() {
        boolean skypeInstalled = true;
        final PackageManager packageManager = this.getPackageManager();
        try {
            skypeInstalled = packageManager
                    .getPackageInfo("com.skype.raider",
                            PackageManager.GET_ACTIVITIES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            skypeInstalled = false;
        }
        return skypeInstalled;
    }

    /**
     * Builds skype:<to>?<action>, so to "abc" with action "chat" gives skype:abc?chat, and opens
     * it with a VIEW intent; its only caller here is reached after isSkypeInstalled passes.
     */
    private void skype(String to, String action) {
        Uri uri = Uri.parse("skype:" + to + "?" + action);
        startActivity(new Intent("android.intent.action.VIEW", uri));
    }
}
