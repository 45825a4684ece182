/*
 * Turns VirtualAssistant rows into Social contact entries. getAllVirtualSupportIds loads the
 * non-deleted assistants of one support level and builds each contact number from an optional code
 * plus the number. It then filters by scope: organisation-scoped assistants are always added. A
 * workLocation-scoped assistant is added once if one of its comma-separated locations names a
 * stored WorkLocation, or added without a check when no work locations are stored. The class uses
 * the shared WorkLocationRepository held in a static field. Failures are logged and the method
 * returns null.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.VirtualAssistant;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.ui.skypeActivity.Social;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VirtualSupportidsRepository extends BaseRepository<VirtualAssistant> {

    private VirtualSupportidsRepository() {
        super(VirtualAssistant.class);
    }
    /**
     * This is captured once, when the class is initialized, so the work-location repository exists
     * before any query in this class runs.
     */
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();

    private static VirtualSupportidsRepository virtualSupportidsRepository;

    private static final String TAG = "VirtualSupportidsRepository";

    /**
     * Lazily creates the instance on the first call; later calls return the same object.
     */
    public static VirtualSupportidsRepository getInstance() {
        if (virtualSupportidsRepository == null) {
            virtualSupportidsRepository = new VirtualSupportidsRepository();
        }
        return virtualSupportidsRepository;
    }

    public List<VirtualAssistant> getSortedUsers() {
        List<VirtualAssistant> virtualAssistantList = null;
        try {
            QueryBuilder<VirtualAssistant, Integer> builder = getDao(type).queryBuilder();
            // The false argument gives descending order on loggedIn.
            builder.orderBy("loggedIn", false);

            virtualAssistantList = builder.query();
        } catch (SQLException ex) {
            Log.e(TAG, " exception", ex);
        }

        return virtualAssistantList;
    }

    public VirtualAssistant getVirtualAssistantByServerId(int serverId) {
        VirtualAssistant virtualAssistant = null;
        try {
            QueryBuilder<VirtualAssistant, Integer> builder = getDao(type).queryBuilder();
            builder.where().eq("serverId", serverId);
            // Returns the first assistant whose serverId matches, or null.
            virtualAssistant = builder.queryForFirst();
        } catch (SQLException ex) {
            Log.e(TAG, "exception", ex);
        }
        return virtualAssistant;
    }

    public VirtualAssistant getVirtualAssistanceSupportById(int Id) {
        VirtualAssistant virtualSupport = null;
        try {
            QueryBuilder<VirtualAssistant, Integer> builder = getDao(type).queryBuilder();
            // Both conditions must hold: the level id matches and isDelete is false. Only the
            // first such assistant is returned.
            builder.where().eq("virtualAssistanceLevelId", Id).and().eq("isDelete", false);

            virtualSupport = builder.queryForFirst();
        } catch (SQLException ex) {
            Log.e(TAG, "exception", ex);
        }
        return virtualSupport;
    }

    public ArrayList<Social> getAllVirtualSupportIds(int Id){
        try {
            QueryBuilder<VirtualAssistant, Integer> builder = getDao(type).queryBuilder();

            // Uses the same filter as getVirtualAssistanceSupportById but keeps every matching
            // row.
            builder.where().eq("virtualAssistanceLevelId", Id).and().eq("isDelete", false);
            List<VirtualAssistant> VirtualSupport = builder.query();
            ArrayList<Social> vList = new ArrayList<>();
            vList.clear();
            // When the query returns no rows this block is skipped, and the method returns null
            // rather than an empty list.
            if(VirtualSupport.size() > 0){
                for (VirtualAssistant vAssistance : VirtualSupport) {
                    String contact;
                    // Code and number are joined with no separator; for example, "+1" and
                    // "5550100" give "+15550100". A null or empty code leaves just the number.
                    if(vAssistance.getContactCode() != null && !vAssistance.getContactCode().isEmpty()){
                        contact = vAssistance.getContactCode() + vAssistance.getContactNumber();
                    }else
                        contact = vAssistance.getContactNumber();
                
                    // The comparison ignores case, so "ORGANISATION" matches too. Any scope other
                    // than these two adds nothing to the list.
                    if(vAssistance.getScope().equalsIgnoreCase("organisation")) {
                        Social social = new Social(vAssistance.getAttribute1(),
                                vAssistance.getWorkingHours(), vAssistance.getSkypeId(),
                                vAssistance.getWhatsappId(), contact);
                        vList.add(social);
                    }else if (vAssistance.getScope().equalsIgnoreCase("workLocation")) {
                        // The whole work-location table is loaded again for each
                        // workLocation-scoped assistant.
                        List<WorkLocation> allWorkLocations = workLocationRepository.getAllWorkLocations();
                        // the assistant is added at most once, when one of its work locations is known
                        boolean isSocialAdded = false;
                        // If no work locations are stored, the else branch adds the assistant
                        // without checking any location.
                        if (allWorkLocations.size() > 0) {
                            // attribute3 holds the assistant's comma-separated location names; for
                            // example, "North, South" becomes "North" and " South".
                            final List<String> userWorkLocations = getUserWorkLocations(vAssistance.getAttribute3());
                            for (WorkLocation wl : allWorkLocations) {
                                for (String location : userWorkLocations) {
                                    // Each name is trimmed before an exact, case-sensitive
                                    // comparison, so " South" matches a WorkLocation named
                                    // "South". The loops keep running after a match, but the flag
                                    // stops a second entry from being added.
                                    if (wl.getName().equals(location.trim()) && !isSocialAdded) {
                                        Social social = new Social(vAssistance.getAttribute1(),
                                                vAssistance.getWorkingHours(), vAssistance.getSkypeId(),
                                                vAssistance.getWhatsappId(), (vAssistance.getContactCode() != null && !vAssistance.getContactCode().isEmpty() ? vAssistance.getContactCode() + vAssistance.getContactNumber() : vAssistance.getContactNumber()));
                                        vList.add(social);
                                        isSocialAdded = true;
                                    }
                                }
                            }
                        } else {
                            Social social = new Social(vAssistance.getAttribute1(),
                                    vAssistance.getWorkingHours(), vAssistance.getSkypeId(),
                                    vAssistance.getWhatsappId(), (vAssistance.getContactCode() != null && !vAssistance.getContactCode().isEmpty() ? vAssistance.getContactCode() + vAssistance.getContactNumber() : vAssistance.getContactNumber()));
                            vList.add(social);
                        }
                    }
                }
                // The list can be empty if every assistant was filtered out by scope or by
                // location.
                return vList;
            }

        } catch (SQLException ex) {
            Log.e(TAG, "exception", ex);
        }
        // Reached after an SQLException, or when the query found no rows.
        return null;
    }

    private List<String> getUserWorkLocations(String workLocation) {
        // The string is split on commas only, so surrounding spaces remain and the caller trims
        // them. An empty string yields a single "" element. The returned list comes from
        // Arrays.asList and has a fixed size.
        String[] usrWLocation = workLocation.split(",");
        List<String> wLoc = new ArrayList<String>();
        wLoc.clear();

        return Arrays.asList(usrWLocation);

    }

}
