/*
 * Downloads master data for a set of workflow ids: workflows, their entity labels, dependent lists
 * and the product master, each fetched through HttpConnector with its own response handler. The
 * workflow, entity-label and dependent-list requests register this object as their UiHandler, and
 * receive lowers workflowCount or entityLabelCount as workflow and entity-label replies come back.
 * syncMasterData and syncEntityLabels poll those counters every three seconds so that all
 * workflows arrive before entity labels are requested; they therefore block the calling thread,
 * which must not be the UI thread. getWorkFlows is the only place that sets both counters, so it
 * has to run before the entity-label wait.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.DependentListHandler;
import com.ralmevex.android.domain.handler.EntityLabelResponseHandler;
import com.ralmevex.android.domain.handler.ProductResponseHandler;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.handler.WorkflowResponseHandler;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkLocationRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.service.MasterDataService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import java.sql.SQLException;

public class MasterDataServiceImpl implements UiHandler, MasterDataService {

    /**
     * Held as the interface type and created lazily by getInstance.
     */
    private static MasterDataService masterDataSer;
    /**
     * Static fields are initialized when the class loads, so the session reads the application
     * context at that moment.
     */
    private static SessionManager session = new SessionManager(ApplicationContext.getContext());
    private static UserService uService = UserServiceImpl.getInstance();
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    /**
     * Set to the number of workflow ids by getWorkFlows and lowered by receive; volatile so the
     * polling loops see changes that receive makes on another thread.
     */
    private volatile int entityLabelCount;
    private volatile int workflowCount;
    private boolean processingEntityLabel;
    private boolean processingWorkFlows;
    private boolean processingWorkLocations;
    /**
     * Starts true, so isMasterDataLoaded returns at once until getWorkFlows clears it; receive
     * sets it again once both counters reach zero.
     */
    private volatile boolean masterDataLoaded = true;

    private MasterDataServiceImpl() {
    }

    public static MasterDataService getInstance() {

        if (masterDataSer == null) {
            masterDataSer = new MasterDataServiceImpl();
        }
        return masterDataSer;
    }

    @Override
    public void getWorkLocations() {
    }

    @Override
    public void getEntityLabels(int[] workflowIds) {
        // Sends one request per workflow id; each reply lowers entityLabelCount through receive.
        for (int i = 0; i < workflowIds.length; i++) {
            if (session.isLoggedIn()) {
                String id = session.getUserDetails().get("id");
                String password = session.getUserDetails().get("password");
                // Builds a User from the id and password the session stores, instead of asking
                // UserService.
                User user = new User(id, password);
                ApplicationContext.getContext();
                String url = Constants.getUrlToGetCallAttributes();
                EntityLabel entityLabel = new EntityLabel(user);
                entityLabel.setWorkflowId(workflowIds[i]);
                // The same workflow id is used both as the model's workflow id and as its id.
                entityLabel.setId(workflowIds[i]);
                EntityLabelResponseHandler entityLabelResponseHandler = new EntityLabelResponseHandler();

                HandlerContext entityLabelHandlerContext = new HandlerContext(entityLabelResponseHandler, entityLabel, url, Constants.HttpType.POST);
                HttpConnector syncHttpConnecter = new HttpConnector();
                // Registering this object is what lets receive count the reply.
                entityLabelHandlerContext.setUiHandler(this);
                syncHttpConnecter.postData(entityLabelHandlerContext);
            }
        }
    }

    @Override
    public void getWorkFlows(int[] workflowIds) {
        // When not logged in, the counters and masterDataLoaded keep their old values and no
        // request is sent.
        if (session.isLoggedIn()) {
            // Both counters are set here before any request goes out, which gives syncMasterData's
            // second wait its starting count; for example ids {3, 7} set both to 2.
            workflowCount = workflowIds.length;
            entityLabelCount = workflowIds.length;
            // Cleared before the requests go out, so isMasterDataLoaded blocks until receive sees
            // both counts at zero.
            masterDataLoaded = false;
          for (int i = 0; i < workflowIds.length; i++) {
                String id = session.getUserDetails().get("id");
                String password = session.getUserDetails().get("password");
                User user = new User(id, password);
                ApplicationContext.getContext();
                String workFlowUrl = Constants.getUrlToGetSpecificWorkflow();
                WorkflowResponseHandler wfhandler = new WorkflowResponseHandler();
                ComplaintWorkflow wf = new ComplaintWorkflow(user);
              wf.setId(workflowIds[i]);
                HandlerContext workflowHandlerContext = new HandlerContext(wfhandler, wf, workFlowUrl, Constants.HttpType.POST);
                HttpConnector syncHttpConnecter = new HttpConnector();
                workflowHandlerContext.setUiHandler(this);
                syncHttpConnecter.postData(workflowHandlerContext);
            }
        }
    }

    @Override
    public void syncMasterData(int[] workflowIds) {

        getWorkFlows(workflowIds);
        // Polls every 3 seconds until receive has counted one reply per workflow id; an empty
        // array sets the count to 0, so the loop ends at once. An interrupt is logged and the wait
        // continues.
        while(workflowCount != 0){
            try {
                Thread.sleep(3000);
            }
            catch(InterruptedException e) {
                Log.e("MasterDataServiceImpl", "Exception ", e);
            }
        }
        // Entity labels are only requested after every workflow reply has been counted.
        getEntityLabels(workflowIds);
        while(entityLabelCount != 0){
            try {
                Thread.sleep(3000);
            }
            catch(InterruptedException e) {
                Log.e("MasterDataServiceImpl", "Exception ", e);
            }
        }
        // Dependent lists, work locations and the product master are requested without waiting on
        // either counter.
        getDependentList(workflowIds);
        getWorkLocations();
        syncProductMaster();
    }

    @Override
    public void syncProductMaster() {
        // Unlike the other requests, this one has no login check and sets no UiHandler, so receive
        // never sees its reply.
        String id = session.getUserDetails().get("id");
        String password = session.getUserDetails().get("password");
        User user = new User(id, password);
        ApplicationContext.getContext();
        String productMasterUrl = Constants.getUrlToGetProductMaster();
        Product product = new Product(user);
        ProductResponseHandler productHandler = new ProductResponseHandler();

        HandlerContext productHandlerContext = new HandlerContext(productHandler, product, productMasterUrl, Constants.HttpType.POST);
        HttpConnector syncHttpConnecter = new HttpConnector();
        syncHttpConnecter.postData(productHandlerContext);
    }

    private void getOpenComplaints(){
        ComplaintServiceImpl.getInstance().getOpenCallsFromServer();
    }

    private void truncateTables() throws SQLException {
        ComplaintActivityRepository.getInstance().deleteAll();
        ComplaintLineItemRepository.getInstance().deleteAll();
        ComplaintRepository.getInstance().deleteAll();
        ComplaintWorkflowRepository.getInstance().deleteAll();
        EntityLabelRepository.getInstance().deleteAll();
        ComplaintWorkLocationRepository.getInstance().deleteAll();
    }

    @Override
    public synchronized void receive(HandlerContext ctx) {
        Log.d(MasterDataServiceImpl.class.getSimpleName(), "workflowCount :" + workflowCount + "entityLabelCount :" + entityLabelCount);
         // Which counter goes down depends on the model the context carries: ComplaintWorkflow for
         // workflow replies, EntityLabel for label replies.
         if(ctx.getModel() instanceof ComplaintWorkflow){
            workflowCount--;
            Log.d(MasterDataServiceImpl.class.getSimpleName(), "" +workflowCount);
        }
        else if (ctx.getModel() instanceof EntityLabel){
             entityLabelCount--;
             Log.d(MasterDataServiceImpl.class.getSimpleName(), "" +entityLabelCount);
         }

        // Recomputed on every reply, so it becomes true only once the last outstanding reply of
        // both kinds has been counted.
        masterDataLoaded = entityLabelCount == 0 && workflowCount == 0;
    }

    @Override
    public void isMasterDataLoaded() {
        // Waits in 30-second steps until masterDataLoaded is true; returns at once if getWorkFlows
        // never cleared the flag.
        while(!masterDataLoaded){
            try {
                Thread.sleep(30000);
            }
            catch(InterruptedException e) {
                Log.e(MasterDataServiceImpl.class.getSimpleName(), "Exception ", e);
            }
        }
    }

    @Override
    public void getDependentList(int[] workflowIds) {
        // The login check runs inside the loop, once per workflow id, as in getEntityLabels.
        for (int i = 0; i < workflowIds.length; i++ ) {
            if (session.isLoggedIn()) {
                String id = session.getUserDetails().get("id");
                String password = session.getUserDetails().get("password");
                User user = new User(id, password);
                ApplicationContext.getContext();

                String url = Constants.getUrlToGetDependentList();

                DependentList dependentList = new DependentList(user);
                dependentList.setWorkflowId(workflowIds[i]);
                dependentList.setId(workflowIds[i]);


                DependentListHandler entityLabelResponseHandler = new DependentListHandler();

                // The reply comes back to receive through the UiHandler set below, with a
                // DependentList as its model.
                HandlerContext entityLabelHandlerContext = new HandlerContext(entityLabelResponseHandler, dependentList, url, Constants.HttpType.POST);
                HttpConnector syncHttpConnecter = new HttpConnector();
                entityLabelHandlerContext.setUiHandler(this);
                syncHttpConnecter.postData(entityLabelHandlerContext);
            }
        }
    }

    @Override
    public void syncEntityLabels(int[] workflowIds) {
        // Uses the same two-stage wait as syncMasterData but stops after requesting dependent
        // lists, with no work locations or product master.
        getWorkFlows(workflowIds);
        while(workflowCount != 0){
            try {
                Thread.sleep(3000);
            }
            catch(InterruptedException e) {
                Log.e("MasterDataServiceImpl", "Exception ", e);
            }
        }
        getEntityLabels(workflowIds);
        while(entityLabelCount != 0){
            try {
                Thread.sleep(3000);
            }
            catch(InterruptedException e) {
                Log.e("MasterDataServiceImpl", "Exception ", e);
            }
        }
        getDependentList(workflowIds);
    }

    @Override
    public void setWorkflowInactive(int workflowId) {
        workflowRepository.markWorkflowInactive(workflowId);
    }
}
