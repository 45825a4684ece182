/*
 * Shows one stored expense record (a Complaint): its header fields, its line items and the calls
 * tagged to it. It lets the viewer approve, reject or resubmit it, depending on its status and on
 * whether the logged-in user owns it. onCreate reads the complaint id from the launch extras,
 * loads data from repository and service singletons, and sets which decision buttons show. It then
 * builds two RecyclerViews with the two inner adapters, which read the activity's fields
 * (currency, currentWorkflow, repositories, rView) directly. The tagged-call list starts collapsed
 * to one row's height, and the "more" control toggles it using the static tap flag and the
 * listHeight measured in onCreate. Approve and reject pass the change to CommonUtil and return to
 * the expense list.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Expects the launch intent to carry the complaint id and, optionally, its external id; with no
 * extras the id stays 0, and the screen closes when no stored record has the id it ends up with.
 */
public class ExpenseDetailActivity extends AbstractActivity 
{
    private static final String TAG = "ExpenseListActivity";

    /**
     * Reassigned when the tag list is built, so after onCreate it holds the tag list's listener,
     * which is the one with a row click handler.
     */
    private com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener onTouchListener;

    /**
     * Shared by both lists: onCreate points it at the line-item list, then at the tag list when
     * tags exist, and the line-item adapter points it back at the line-item list when it binds the
     * last row, so which list it refers to depends on which step ran last.
     */
    private RecyclerView rView;

    private ExpenseDetailAdapter rAdapter;
    private CreateTagExpenseDetailAdapter rAdapter1;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Line items of the shown expense; the adapter copies this list, so later changes to this
     * field's list do not reach the adapter.
     */
    private List<ComplaintLineItem> modelList;


    private Complaint comp;

    Context context;

    TextView expenseId,expenseCustomerName,dateAndTime,statusIdValue;

    TextView expenseAmountValue,currencyValue;

    Button rejectButton,approveButton,resubmitButton;

    TextView submitIdValue,approvedAmount,managername;

    LinearLayout managerlayout,decisionButtonLayout;

    TextView noDataText;

    TextView noTagText;

    LinearLayout fullLayout;

    LinearLayout lineItemLayout;

    LinearLayout expenseTagLayout;

    RelativeLayout rejectedReasonLayout;

    TextView rejectedValue;
    
    /**
     * Declared height of the most recently bound line-item row, multiplied by the row count to
     * size the line-item list.
     */
    int lineListHeight;

    private String currency;

    /**
     * Repository, service and workflow singletons; the static ones are shared by every instance of
     * this screen.
     */
    ComplaintRepository compRepository=  ComplaintRepository.getInstance();
    ComplaintLineItemRepository compLineItemRep=  ComplaintLineItemRepository.getInstance();
    ComplaintAttachmentRepository compAttRepo=  ComplaintAttachmentRepository.getInstance();
    /**
     * Read from the launch extras; Bundle.getInt gives 0 for a missing key, and it also stays 0
     * when there are no extras at all.
     */
    private int complaintId;
    private ComplaintActivityService complaintActivityService=ComplaintActivityServiceImpl.getInstance();
    private boolean homeButtonClick=false;

    /**
     * Reason typed in the reject dialog; set by its Reject handler and reset to an empty string by
     * Cancel.
     */
    private String rejectReasons="";
    private AttachmentsRepository attRep=AttachmentsRepository.getInstance();
    private Attachments attachment=null;
    private String externalId;

    private static ComplaintScheduleService complaintScheduleService=  ComplaintScheduleServiceImpl.getInstance();
    private static ComplaintActivityRepository complaintActivityRepo=ComplaintActivityRepository.getInstance();
    private static ComplaintWorkflowRepository workflowRepository=ComplaintWorkflowRepository.getInstance();
    private static ComplaintStatusRepository statusRepository=ComplaintStatusRepository.getInstance();
    /**
     * Workflow of the shown expense, kept so a line-item row click can hand it to LabelUtil again
     * right before opening the edit screen.
     */
    private ComplaintWorkflow currentWorkflow;
    private static ComplaintService complaintService=ComplaintServiceImpl.getInstance();
    private static UserService userService=UserServiceImpl.getInstance();
    private static ComplaintActivityRepository activityRepository=ComplaintActivityRepository.getInstance();
    private ImageView usr_img;
    /**
     * Measured height of the tag list with every row laid out; divided by the number of ids to get
     * the collapsed, one-row height.
     */
    int listHeight;
    private UserRepository userRepository = UserRepository.getInstance();
    ImageView showImage;
    ProgressBar progressDrawer;
    private ComplaintDTO complaintDto;
    private List<ComplaintDTO>tagCallList;
    /**
     * One DTO per id in getAttribute3, in the same order; an id with no stored call adds a null
     * entry, which becomes a blank row.
     */
    private List<ComplaintDTO>allTagList=new ArrayList<>();
    private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();

    LinearLayout moreLayout;

    LinearLayout addLayout;

    TextView moreText;
    TextView plusAdd;
    /**
     * Number of commas in getAttribute3, so one less than the number of ids; shown as "+count"
     * beside the collapsed list.
     */
    int count=0;

    /**
     * Ids split from getAttribute3, not yet trimmed; its size decides whether the more control
     * shows and is the divisor for the collapsed height.
     */
    List<String>myList;

    /**
     * Toggle state of the tagged calls list: 0 collapsed, 1 expanded.
     */
    static int tap=0;

    String displayDate;
    String expName;

    /**
     * Builds the screen in one pass: views first, then data, then listeners. Every data step reads
     * comp, so the early exit when comp is null has to stay ahead of them; finish() alone would
     * not stop the method, hence the return after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_detail);
        Bundle bundle = getIntent().getExtras();
        expenseId = (TextView) findViewById(R.id.expenseId);
        expenseCustomerName = (TextView) findViewById(R.id.expenseCustomerName);
        dateAndTime = (TextView) findViewById(R.id.dateAndTime);
        statusIdValue = (TextView) findViewById(R.id.statusIdValue);
        expenseAmountValue = (TextView) findViewById(R.id.expenseAmountValue);
        currencyValue=(TextView) findViewById(R.id.currValue);
        rejectButton=(Button) findViewById(R.id.rejectButton);
        approveButton=(Button) findViewById(R.id.approveButton);
        resubmitButton=(Button) findViewById(R.id.resubmitBtn);
        approvedAmount=(TextView) findViewById(R.id.AproveValue);
        managername  = (TextView) findViewById(R.id.submitIdValue);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        decisionButtonLayout=(LinearLayout) findViewById(R.id.decisionButtonLayout);
        managerlayout=(LinearLayout) findViewById(R.id.submitLayoutformanager);
        usr_img = (ImageView) findViewById(R.id.usr_img);
        progressDrawer =  (ProgressBar) findViewById(R.id.progressDrawer);
        rejectedValue =(TextView)findViewById(R.id.rejectedValue);
        rejectedReasonLayout=(RelativeLayout) findViewById(R.id.rejectedReasonLayout);
        noTagText = (TextView)findViewById(R.id.noTagText);
        expenseTagLayout = (LinearLayout) findViewById(R.id.expenseTagLayout);
        moreLayout=(LinearLayout) findViewById(R.id.moreLayout);
        plusAdd=(TextView) findViewById(R.id.plusAdd);
        moreText=(TextView) findViewById(R.id.moreText);
        showImage =(ImageView) findViewById(R.id.showImage);

        // The logged-in user's currency prefixes every amount on the screen, including the amount
        // in each line-item row.
        User user = userService.getLoggedInUser();
        currency =user.getCurrency();
        addSupportToolbar(this, "Expense Details", true, false);
        if (bundle != null)
        {
            complaintId = bundle.getInt("com.fieldez.android.complaintId");
            externalId = bundle.getString("com.fieldez.android.complaintExternalId");
        }

        // Looks up by server id first; only an empty, non-null result falls back to the lookup by
        // local complaint id.
        modelList = compLineItemRep.getAllLineItemComplaintWithServerId(complaintId);
        if(modelList!=null&&modelList.size()==0){
            modelList = compLineItemRep.getAllLineItemComplaint(complaintId);
        }
        comp = compRepository.getSingleEntityByProperty("id", complaintId);
        if (comp == null) {
            // Nothing to show for an id that has no stored expense.
            finish();
            return;
        }
        if(comp!=null){
            // An empty status hides the whole decision bar; the rules in the else branch do not
            // run.
            if(StringUtil.isEmpty(comp.getStatus())){
                decisionButtonLayout.setVisibility(View.GONE);
            }else{
                // These rules run in order and later ones override earlier ones. Owner, Approved
                // or Rejected shows the bar with all three buttons hidden; owner or Settled then
                // hides the bar but keeps its space; owner with Rejected finally shows the bar
                // with only Resubmit. Example: an owner viewing a Rejected expense goes VISIBLE,
                // INVISIBLE, then VISIBLE with Resubmit. A non-owner with any other non-empty
                // status keeps the bar and buttons as the layout declares them. getAttribute2 must
                // hold an integer string, or Integer.parseInt throws NumberFormatException.
                if( userService.getLoggedInUser().getId()== (Integer.parseInt(comp.getAttribute2())) || comp.getStatus().equalsIgnoreCase("Approved") || comp.getStatus().equalsIgnoreCase("Rejected")){
                    decisionButtonLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.rejectLayout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.approveLayout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.resubmitLayout)).setVisibility(View.GONE);
                }
                if( userService.getLoggedInUser().getId()== (Integer.parseInt(comp.getAttribute2())) || comp.getStatus().equalsIgnoreCase("Settled")){
                    decisionButtonLayout.setVisibility(View.INVISIBLE);
                }

                // The approved amount shows getAttribute5 when it is non-null, and otherwise
                // getAttribute6, the same value shown as the expense amount.
                if(comp.getAttribute5()!=null){
                    approvedAmount.setText(currency+" "+comp.getAttribute5());
                }else{
                    approvedAmount.setText(currency+" "+comp.getAttribute6());
                }


                managerlayout.setVisibility(View.GONE);
                if( userService.getLoggedInUser().getId()== (Integer.parseInt(comp.getAttribute2())) &&comp.getStatus().equalsIgnoreCase("Rejected")){
                    decisionButtonLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.resubmitLayout)).setVisibility(View.VISIBLE);
                }
            }
        }
        // Copies the expense's external id into each line item, so the row click can pass it to
        // the edit screen as complaintExternalId.
        for(ComplaintLineItem item : modelList){
            item.setComplaintExternalId(comp.getExternalId());
        }
        // The workflow is set in LabelUtil before the adapters are created, so rows and the
        // screens they open find this expense's workflow there.
        currentWorkflow=workflowRepository.getWorkflowById(comp.getWorkflowId());
        LabelUtil.setWorkflow(currentWorkflow);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        // User looked up by the id in getAttribute2; their name fills the customer-name field and
        // their attachment URL the avatar.
        User user1 = userRepository.getSingleEntityByProperty("id",comp.getAttribute2());
        expenseId.setText(comp.getExternalId());

        expenseCustomerName.setText(user1.getUserName());
        if(currency!=null){
            currencyValue.setText(currency+" ");
        }
        expenseAmountValue.setText(comp.getAttribute6());
        if (comp.getAppointmentTime() != null) {
            displayDate = DateUtil.getDisplayDate(comp.getAppointmentTime());
        }
        dateAndTime.setText(DateUtil.getDisplayDate(comp.getAppointmentTime()));
        // An empty status is shown as Pending. Pending, Approved and Rejected each get their own
        // text color; any other status keeps the layout's color.
        statusIdValue.setText(StringUtil.isEmpty(comp.getStatus())?"Pending":comp.getStatus());
        if(StringUtil.isEmpty(comp.getStatus())){
            statusIdValue.setTextColor(Color.parseColor("#FB852E"));
        }
        else if(comp.getStatus().equalsIgnoreCase("Approved")){
            statusIdValue.setTextColor(Color.parseColor("#0BB60F"));
        }else if(comp.getStatus().equalsIgnoreCase("Rejected")){
            statusIdValue.setTextColor(Color.parseColor("#FF0000"));
        }

        ComplaintActivity complaintActivity=activityRepository.getSingleEntityByProperty("complaintId", comp.getId());        
        // Remarks fill the rejection-reason area; with no remarks the whole area is hidden.
        if(!StringUtil.isEmpty(comp.getRemarks())){
            rejectedValue.setText(comp.getRemarks());
        }else{
            rejectedReasonLayout.setVisibility(View.GONE);
        }

        // The avatar is requested at a third of the display width on each side: on a
        // 1080-pixel-wide display that is 360 by 360, center-cropped and made round. It loads from
        // the user's URL with ".thumbnail" appended, and the spinner shown meanwhile is hidden on
        // success.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        if (!StringUtil.isEmpty(user1.getAttachmentUrl())) {
            progressDrawer.setVisibility(View.VISIBLE);
            Picasso.with(ApplicationContext.getContext()).load(user1.getAttachmentUrl()+".thumbnail")
            .transform(new CircleTransform()) // circular image
            .resize(width/3, width/3) // size
            .centerCrop()
            .into(usr_img, new Callback() {
                @Override
                public void onSuccess() {
                    progressDrawer.setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                }
            });
        }else if(StringUtil.isEmpty(user1.getAttachmentUrl())){ 
            progressDrawer.setVisibility(View.GONE);
        }
        noDataText = (TextView) findViewById(R.id.noDataMessage);
        // Nested scrolling is turned off so the list moves with the page instead of scrolling by
        // itself; its height is set by the adapter once the last row binds.
        if (modelList != null)
        {
            rView = (RecyclerView) findViewById(R.id.list);
            rAdapter = new ExpenseDetailAdapter(this, modelList);
            rView.setAdapter(rAdapter);
            rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
            rView.setLayoutManager(new LinearLayoutManager(ExpenseDetailActivity.this));
            // This list's touch listener gets no row click handler; clicks on line-item rows are
            // handled by listeners set in each holder.
            onTouchListener = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(this, rView);
            rView.setNestedScrollingEnabled(false);
            rView.addOnItemTouchListener(onTouchListener);
        }

        // The dialog does not block, so showRejectDialogs returns whatever rejectReasons held when
        // the dialog opened, not the reason typed now; the rejection itself happens in the
        // dialog's Reject handler.
        rejectButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                // Reloads the record from the repository instead of using comp, so the reject
                // works on the stored state at click time.
                Complaint cmp = compRepository.getSingleEntityByProperty("id", complaintId);
                final String s = showRejectDialogs(cmp);
                System.out.print(s);
            }
        });

        // Records approval against the session user's external id on a freshly loaded record.
        // CLEAR_TOP returns to an expense list already in the task and closes the activities above
        // it, this screen included; otherwise a new list is started.
        approveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                String approvedBy = getSessionUser().getExternalId();
                Complaint cmp = compRepository.getSingleEntityByProperty("id", complaintId);
                CommonUtil.expenseAccept(cmp,approvedBy);
                ExpenseDetailAdapter adapter = rAdapter;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getApplicationContext(),ExpenseListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Passes CreateExpenseActivity this expense's id, external id, dates, tagged ids and owner
        // id, with the reSubmit and FromExpDetail flags set to true.
        resubmitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ExpenseDetailActivity.this,CreateExpenseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.fieldez.android.complaintId",comp.getId());
                intent.putExtra("com.fieldez.android.expenseName",comp.getExternalId());
                intent.putExtra("com.fieldez.android.expenseDate",comp.getCreatedDate());
                intent.putExtra("com.fieldez.android.tagCallId",comp.getAttribute3());
                intent.putExtra("com.fieldez.android.exDateForm",comp.getAppointmentTime());
                intent.putExtra("com.fieldez.android.selSpinner",comp.getAttribute2());
                intent.putExtra("com.fieldez.android.reSubmit",true);
                intent.putExtra("com.fieldez.android.FromExpDetail",true);
                startActivity(intent);
            }
        });

        // getAttribute3 holds comma-separated call server ids. Example "12, 15,20": the loop
        // counts 2 commas, split gives "12", " 15" and "20", each is trimmed and parsed, and three
        // DTOs are looked up in that order. A non-numeric entry makes Integer.valueOf throw
        // NumberFormatException.
        if(!StringUtil.isEmpty(comp.getAttribute3())){
            if(!StringUtil.isEmpty(comp.getAttribute3().toString())){
                for(int i=0;i<comp.getAttribute3().toString().length();i++){
                    if(comp.getAttribute3().toString().charAt(i)==','){
                        count++;
                    }}}

            if(!StringUtil.isEmpty(comp.getAttribute3().toString())){
                allTagList =new ArrayList<ComplaintDTO>();
                myList = new ArrayList<String>(Arrays.asList(comp.getAttribute3().toString().split(",")));
                for(int i=0;i<myList.size();i++){
                    tagCallList =complaintRepository.getExpenseTagByComplaintServerId(Integer.valueOf(myList.get(i).trim()));
                    complaintDto = complaintRepository.getDTOByServerId(Integer.valueOf(myList.get(i).trim()));
                    allTagList.add(complaintDto);
                }
            }
        }else{
            noTagText.setVisibility(View.VISIBLE);

        }

        // count above 1 means at least three ids; the later myList check also shows the control
        // for exactly two.
        if(count>1){
            moreLayout.setVisibility(View.VISIBLE);


        }
        // allTagList is never null here; it stays empty when getAttribute3 is empty, and then the
        // tag list is not given an adapter.
        if(allTagList!=null){
            if(allTagList.size()>0){
                noDataText = (TextView) findViewById(R.id.noDataMessage);
                rView = (RecyclerView) findViewById(R.id.listTagCallDetail);
                rView.setVisibility(View.VISIBLE);
                rAdapter1 = new CreateTagExpenseDetailAdapter(this, allTagList);
                rView.setAdapter(rAdapter1);

                rView.setVisibility(View.VISIBLE);
                rAdapter1.notifyItemRangeChanged(0, rAdapter1.getItemCount());
                rView.setNestedScrollingEnabled(false);
                // Vertical scrolling is disabled in the layout manager, so the list shows only as
                // many rows as its height allows; the more control changes that height instead of
                // scrolling.
                rView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                        return false;
                    }
                });
                onTouchListener = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(ExpenseDetailActivity.this, rView);

                onTouchListener.setClickable(new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        // A row click opens the tagged call's details, using the DTO at the
                        // clicked adapter position. A blank row, whose call has no local record,
                        // opens nothing.
                        ComplaintDTO call = rAdapter1.getItemAtPosition(position);
                        if (call == null) {
                            return;
                        }
                        Intent intent = new Intent(getApplicationContext(),ShowDetailsActivity.class);
                        intent.putExtra("com.fieldez.android.complaintId",call.getComplaintId());
                        intent.putExtra("com.fieldez.android.complaintExternalId", call.getExternalId());
                        startActivity(intent);

                    }
                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                    }
                });

                rView.addOnItemTouchListener(onTouchListener);
                ViewGroup.LayoutParams params = rView.getLayoutParams();
                int numberOfItems = rAdapter1.getItemCount();
                int itemHeight = params.height;
                rView.getMeasuredHeight();
                rView.getMeasuredHeightAndState();

            rAdapter1.notifyItemRangeChanged(0, rAdapter1.getItemCount());
                rView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                        return false;
                    }
                });
            }
        }else{
            rView  = (RecyclerView) findViewById(R.id.listTagCallDetail);
            rView.setAdapter(null);
            rView.setVisibility(View.GONE);
        }
        RecyclerView tagView = (RecyclerView) findViewById(R.id.listTagCallDetail);
        if(rView!=null){
            // An UNSPECIFIED height spec makes the list measure the height of all its rows, not
            // just what currently fits on screen. The list is not laid out yet, so its rows are
            // measured at the screen's width rather than at a width of 0.
            rView.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Example: three rows of 120 pixels give 360.
            listHeight = rView.getMeasuredHeight();
        }
        if(myList!=null){
            if(myList.size()>1){
                moreLayout.setVisibility(View.VISIBLE);
            }
            if(myList.size()>0){
                // collapsed state shows only the height of a single tagged call
                ViewGroup.LayoutParams params1 = tagView.getLayoutParams();
                // Example: listHeight 360 with three ids gives 120, one row, and plusAdd reads
                // "+2" from the comma count. The division assumes rows of equal height.
                params1.height = listHeight/myList.size();
                tagView.setLayoutParams(params1);
                tagView.stopScroll();
                plusAdd.setText("+"+count);
            }
        }

        // Expanding swaps in new FrameLayout params with WRAP_CONTENT height so every row shows;
        // collapsing writes the one-row height back into the current params. tap is static, so its
        // value is shared by every instance of this screen and remains after one closes.
        moreLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With one id or none, a click changes nothing.
                if(myList.size()>1){
                RecyclerView tagView = (RecyclerView) findViewById(R.id.listTagCallDetail);
                int heightSize = myList.size();
                ViewGroup.LayoutParams params = tagView.getLayoutParams();
                if(tap==0){
                    tagView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tap=1;
                    moreText.setText("hide call");
                    showImage.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                }else{
                    if(tap==1){
                        params.height = listHeight/myList.size();
                        tagView.setLayoutParams(params);
                        tap=0;
                        plusAdd.setText("+"+count);
                        moreText.setText("add calls");
                        showImage.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                    }
                }
                }
            }
        });
    }

    /**
     * Puts a reason field inside a vertical layout with 30-pixel side margins. The button handlers
     * are replaced after show(), because getButton returns the buttons only once the dialog is
     * shown. A handler set this way does not dismiss the dialog by itself, which lets an empty
     * reason keep it open.
     */
    private String showRejectDialogs(final Complaint cmp){
        final User user = userService.getLoggedInUser();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        final EditText rejectReason = new EditText(this);
        rejectReason.setWidth(width);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        layout.addView(rejectReason, params);
        final AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle("Alert").setMessage("Reason for Rejection").setPositiveButton("Reject", null).setNegativeButton("Cancel", null).setView(layout).create();

        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rejectReasons = rejectReason.getText().toString();
                // Only a zero-length reason is refused; whitespace such as a single space passes,
                // since the text is not trimmed. The hint shows because the field is empty at that
                // point.
                if(rejectReasons.length() == 0){
                    rejectReason.setHint("Reason is mandatory");
                }else{
                    // Rejection is recorded with the reason and the logged-in user's external id.
                    // The expense list is then opened with NEW_TASK and CLEAR_TOP before the
                    // dialog is dismissed.
                    String approvedBy = user.getExternalId();
                    CommonUtil.expenseReject(cmp,rejectReasons,approvedBy);
                    Intent intent = new Intent(ExpenseDetailActivity.this,ExpenseListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK    |    
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent); 
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rejectReasons="";
                dialog.dismiss();
            }
        });
        // Reached right after show(), before either button can be pressed.
        return rejectReasons;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_lineitem_menu, menu);
        // The menu resource is shared with other screens; its search and done items are hidden on
        // this one.
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.menu_done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Complaint complaint = new Complaint();
        // The toolbar's home button closes this screen; the item is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            homeButtonClick=false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the screen directly, without calling the superclass and without a confirmation.
     */
    @Override
    public void onBackPressed() 
    {
        finish();
    }

    /**
     * Confirmation before leaving: it cannot be cancelled by back or by an outside touch; Yes
     * finishes the activity and No only closes the dialog.
     */
    public void ShowAlertForBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
        .setMessage("All the form data will be lost. Do you wish to continue?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();    
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
        
        /**
         * A non-static inner class: rows read the activity's currency, currentWorkflow and
         * attachment repository, and binding the last row resizes the activity's line-item list.
         */
        public class ExpenseDetailAdapter extends RecyclerView.Adapter<ExpenseDetailAdapter.ExpenseDetailHolder> 
        {
        private final int OPEN = 6;
        private int CLOSED = 4;
        private final LayoutInflater inflater;
        List<ComplaintLineItem> modelList;

        /**
         * Copies the given list, so adds, removes and moves change only the adapter's own list;
         * the item objects themselves are shared.
         */
        private ExpenseDetailAdapter(Context context, List<ComplaintLineItem> list) 
        {
            inflater = LayoutInflater.from(context);
            this.modelList = new ArrayList<ComplaintLineItem>(list);
            invalidateEmptyRow();
        }

        /**
         * Turns the shown list into models with per-item notifications, matching items by equals.
         * The order is needed: removals, then additions, then moves. Example: [A,B,C] to [C,A,D]
         * removes B to give [A,C], adds D at 2 to give [A,C,D], then moves A from 0 to 1 to give
         * [C,A,D].
         */
        public void animateTo(List<ComplaintLineItem> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        /**
         * Walks backwards so that removing index i does not shift the indexes still to be checked.
         */
        private void applyAndAnimateRemovals(List<ComplaintLineItem> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ComplaintLineItem model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        /**
         * After removals every remaining item is in newModels, so when index i is reached the i
         * items before it are already present and inserting at i stays in range, as long as
         * newModels has no duplicates.
         */
        private void applyAndAnimateAdditions(List<ComplaintLineItem> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ComplaintLineItem model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Walks from the end, moving each item found at another index to its target index.
         */
        private void applyAndAnimateMovedItems(List<ComplaintLineItem> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ComplaintLineItem model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final ComplaintLineItem model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ComplaintLineItem model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final ComplaintLineItem model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public void invalidateEmptyRow() {
        }

        /**
         * No bounds check: an out-of-range position makes List.get throw
         * IndexOutOfBoundsException.
         */
        public ComplaintLineItem getItemAtPosition(int position) {
            ComplaintLineItem call = modelList.get(position);
            return call;
        }

        /**
         * Replaces the contents in place and redraws every row, with no per-item animation.
         */
        public void changeAdapterData(List<ComplaintLineItem> models) {
            modelList.clear();
            modelList.addAll(models);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        @Override
        public ExpenseDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            View view = inflater.inflate(R.layout.expense_lineitem_list_row, parent, false);
            return new ExpenseDetailHolder(view);
        }
        @Override
        public void onBindViewHolder(ExpenseDetailHolder holder, int position) 
        {
            // Passes the position so the holder can tell when the last row is bound.
            holder.bindData(modelList.get(position),position);
        }
        @Override
        public int getItemCount() 
        {
            return modelList.size();
        }

        class ExpenseDetailHolder extends RecyclerView.ViewHolder
        {
            private TextView expenseTypeValue;
            private TextView expensePaidByValue;
            private TextView expenseLineItemAmountValue;
            private TextView currencyTv;
            private TextView expenseDescriptionValue;
            private TextView policyMessage;
            private LinearLayout policyMessageLayout;
            private ImageView delete;
            private ImageView edit;
            private TextView expenseNumberOfAttachment;
            private TextView expenseShowAttachment;
            private LinearLayout mainLayout;
            private LinearLayout editLayout;
            private RelativeLayout attachmentLayout;

            private ExpenseDetailHolder(View view) 
            {
                super(view);
                expenseTypeValue = (TextView) view.findViewById(R.id.expenseTypeValue);
                expensePaidByValue = (TextView) view.findViewById(R.id.expensePaidByValue);
                expenseLineItemAmountValue = (TextView) view.findViewById(R.id.expenseLineItemAmountValue);
                currencyTv = (TextView) view.findViewById(R.id.currency);
                expenseDescriptionValue = (TextView) view.findViewById(R.id.expenseDescriptionValue);
                expenseNumberOfAttachment = (TextView) view.findViewById(R.id.expenseNumberOfAttachment);
                expenseShowAttachment = (TextView) view.findViewById(R.id.expenseShowAttachment);
                policyMessage=(TextView) view.findViewById(R.id.policyMessage);
                policyMessageLayout=(LinearLayout) view.findViewById(R.id.policyMessageLayout);
                attachmentLayout = (RelativeLayout) view.findViewById(R.id.attachmentLayout);
                mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
                editLayout = (LinearLayout) view.findViewById(R.id.editLyout);
                delete = (ImageView) view.findViewById(R.id.delete);
            }
            /**
             * Fills one line-item row. Attachments are looked up by the local line-item id when
             * getServerId is 0, and by the server id otherwise. An exception from that lookup is
             * printed and the rest of the row still binds.
             */
            private void bindData(final ComplaintLineItem clDto, int position) 
            {
                if (clDto != null) {
                    try {
                        delete.setVisibility(View.GONE);
                List<ComplaintAttachment> attachmentList = null;
                if(clDto.getServerId()==0){
                        attachmentList = compAttRepo.getAttachmentsWithLineItemId(clDto.getComplaintId(),clDto.getId());
                }else{
                         attachmentList = compAttRepo.getAttachmentsWithLineItemServerId(clDto.getComplaintId(),clDto.getServerId()); 
                }
                if(attachmentList!=null && attachmentList.size()>0){
                    // Example: two stored attachments show "2", along with the attachment area and
                    // the link that opens them.
                    expenseNumberOfAttachment.setText(String.valueOf(attachmentList.size()));
                    expenseNumberOfAttachment.setVisibility(View.VISIBLE);
                    attachmentLayout.setVisibility(View.VISIBLE);
                    expenseShowAttachment.setVisibility(View.VISIBLE);
                }else{
                    attachmentLayout.setVisibility(View.GONE);
                    expenseShowAttachment.setVisibility(View.GONE);
                    expenseNumberOfAttachment.setVisibility(View.GONE);
                }} catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                    expenseTypeValue.setText(clDto.getAttribute1());
                    // A null or whitespace-only description is shown as "-".
                    if(clDto.getAttribute8()!=null && clDto.getAttribute8().trim().length()>0){
                        expenseDescriptionValue.setText(clDto.getAttribute8());
                    }else{
                        expenseDescriptionValue.setText("-");
                    }
                    if(currency!=null){
                        currencyTv.setText(currency+" ");
                    }
                    expenseLineItemAmountValue.setText(clDto.getAttribute7());
                    // The policy message shows when getAttribute10 equals "true" in any letter
                    // case, with its text from getAttribute11. Another non-empty value hides it,
                    // and an empty value leaves the layout's visibility as it was.
                    if(!StringUtil.isEmpty(clDto.getAttribute10())){
                        if(clDto.getAttribute10().toString().equalsIgnoreCase("true")){
                            policyMessageLayout.setVisibility(View.VISIBLE);
                            policyMessage.setText(clDto.getAttribute11());
                        }else{
                            policyMessageLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // Opens the attachment list for this line item with disable set; the server id
                // extra is added only when it is non-zero, matching the lookup above.
                expenseShowAttachment.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View view) 
                    {
                        Intent intent = new Intent(ExpenseDetailActivity.this,AttachmentListActivity.class);
                        intent.putExtra("com.fieldez.android.complaintId",clDto.getComplaintId());
                        intent.putExtra("com.fieldez.android.lineItemId",clDto.getId());
                        intent.putExtra("com.fieldez.android.isLineAttach",1);
                        intent.putExtra("com.fieldez.android.isExpense", true);
                        intent.putExtra("com.fieldez.android.lineItemExtId", clDto.getExternalId());
                        intent.putExtra("com.fieldez.android.modeLine", "EDIT");
                        intent.putExtra("com.fieldez.android.disable",true);
                        if(clDto.getServerId()!=0){
                            intent.putExtra("com.fieldez.android.lineItemServerId", clDto.getServerId());
                        }
                        startActivity(intent);
                    }
                });

                // Sets LabelUtil.ISEXPENSE and the stored workflow right before opening this line
                // item in EDIT mode with disable set.
                mainLayout.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View view) 
                    {
                        ComplaintLineItem item = clDto;
                        LabelUtil.ISEXPENSE=true;  
                        LabelUtil.setWorkflow(currentWorkflow);
                        Intent intent = new Intent(getApplicationContext(),CreateLineItemActivity.class);
                        intent.putExtra("com.fieldez.android.lineItemId",item.getId());
                        intent.putExtra("com.fieldez.android.complaintId",item.getComplaintId());
                        intent.putExtra("com.fieldez.android.mode", "EDIT");
                        intent.putExtra("com.fieldez.android.disable",true);
                        intent.putExtra("com.fieldez.android.complaintExternalId", item.getComplaintExternalId());
                        startActivity(intent);
                    }
                });
                       // Takes the row's declared layout height, not a measured one; each bound
                       // row overwrites it.
                       lineListHeight=mainLayout.getLayoutParams().height;

                   // once the last row is bound, size the list to fit all rows
                   if(position==ExpenseDetailAdapter.this.modelList.size()-1){
                       rView  = (RecyclerView) findViewById(R.id.list);
                       ViewGroup.LayoutParams params = rView.getLayoutParams();
                       // Example: 4 rows with a declared height of 150 pixels give 600. This also
                       // points the shared rView field back at the line-item list.
                       params.height = lineListHeight*ExpenseDetailAdapter.this.modelList.size();
                       rView.setLayoutParams(params);
                       rView.setNestedScrollingEnabled(false);
                   }
            }
        }
    }
    
    /**
     * Uses the same list mechanics as ExpenseDetailAdapter, over call DTOs; rows only display
     * data, and clicks are handled by the activity's row click handler.
     */
    public class CreateTagExpenseDetailAdapter extends RecyclerView.Adapter<CreateTagExpenseDetailAdapter.CreateTagDetailHolder> 
    {
        private final int OPEN = 6;
        private int CLOSED = 4;
        private final LayoutInflater inflater;
        List<ComplaintDTO> modelList;

        private CreateTagExpenseDetailAdapter(Context context, List<ComplaintDTO> list) 
        {
            inflater = LayoutInflater.from(context);
            // Copies the given list, so changes made here do not touch allTagList.
            this.modelList = new ArrayList<ComplaintDTO>(list);
            invalidateEmptyRow();
        }

        /**
         * Same removal, addition and move order as the line-item adapter, matched by
         * ComplaintDTO's equals.
         */
        public void animateTo(List<ComplaintDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<ComplaintDTO> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ComplaintDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<ComplaintDTO> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ComplaintDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<ComplaintDTO> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ComplaintDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final ComplaintDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ComplaintDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final ComplaintDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public void invalidateEmptyRow() {
          
        }

        /**
         * Returns null for an id with no stored call, which the row click handler checks before
         * opening anything.
         */
        public ComplaintDTO getItemAtPosition(int position) {
            ComplaintDTO call = modelList.get(position);
            return call;
        }

        public void changeAdapterData(List<ComplaintDTO> models) {
            modelList.clear();
            modelList.addAll(models);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        @Override
        public CreateTagDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) 
        {
            View view = inflater.inflate(R.layout.expense_tag_list_row, parent, false);
            return new CreateTagDetailHolder(view);

        }
        @Override
        public void onBindViewHolder(CreateTagDetailHolder holder, int position) 
        {
            holder.bindData(modelList.get(position));
        }
        @Override
        public int getItemCount() 
        {
            return modelList.size();
        }

        class CreateTagDetailHolder extends RecyclerView.ViewHolder
        {
            Complaint complaint;
            private TextView custAddress;
            private TextView complaintId;
            private TextView orgName;
            private TextView deleteText;
            ImageView deleteImage;
            ImageView edit;

            /**
             * Hides the delete text and image in every row.
             */
            private CreateTagDetailHolder(View view) 
            {
                super(view);
                custAddress = (TextView) view.findViewById(R.id.custAddress);
                complaintId = (TextView) view.findViewById(R.id.complaintId);
                orgName = (TextView) view.findViewById(R.id.orgName);
                deleteText=(TextView) view.findViewById(R.id.deleteText);
                deleteImage=(ImageView) view.findViewById(R.id.deleteImage);
                deleteText.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
            }
            /**
             * Looks up the full call by the DTO's server id and shows its problem description in
             * the address field, blank when no call is found. A null external id or customer name
             * is shown as blank, and a null DTO sets nothing.
             */
            private void bindData(final ComplaintDTO complaintDto) 
            {
                if (complaintDto != null) {
                    complaint = complaintRepository.getByServerId(complaintDto.getComplaintServerId());
                    custAddress.setText(complaint!=null?complaint.getProblemDescription():"");
                    complaintId.setText(complaintDto.getExternalId() != null ? complaintDto.getExternalId() : "");

                    orgName.setText(complaintDto.getCustomerName() != null ? complaintDto.getCustomerName() : "");
                }

            }
        }
    }
}
