/*
 * Counts the rows for a call search with a single raw count query run through ORMLite. getActivity
 * asks getSelectSQLQuery to build the SQL while filling an argument list, passes both to queryRaw,
 * and reads the first column of the first row through CallListRowMapper. The SQL text and the
 * argument list must be built together, because each appended ? is matched by position to the
 * value added beside it.
 */
package com.ralmevex.android.domain.customrepository.icici;

import com.j256.ormlite.dao.RawRowMapper;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.repository.BaseRepository;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the activities (cs) of scheduled complaints (cc: their schedule) that match the filters in
 * a CallSearchDTO.
 */
public class ICICICustomRepository extends BaseRepository<Complaint> {
    private static final String TAG = ICICICustomRepository.class.getSimpleName();
    /**
     * Returned by getActivity when the query fails or yields no row.
     */
    public static final int INVALID_COUNT = -1;
    private static ICICICustomRepository instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static ICICICustomRepository getInstance() {
        if (instance == null) {
            instance = new ICICICustomRepository();
        }
        return instance;
    }

    public ICICICustomRepository() {
        super(Complaint.class);
    }

    private class CallListRowMapper implements RawRowMapper<Integer> {

        @Override
        public Integer mapRow(final String[] columnNames,
                                           final String[] resultColumns) throws SQLException {
            Integer count;
            // The count arrives as text in the first result column and is turned into an Integer.
            count =Integer.valueOf(resultColumns[0]);
            return count;
        }
    }

    public int getActivity(CallSearchDTO complaintSearchDTO) {
        int count =INVALID_COUNT;
        try {
            List<String> arguments = new ArrayList<String>();
            String selectSQL = getSelectSQLQuery(complaintSearchDTO, arguments);
            List resultsList = getDao(type).queryRaw(selectSQL, new CallListRowMapper(),
                    arguments.toArray(new String[arguments.size()])).getResults();
            // With no result rows the count stays at INVALID_COUNT.
            if (resultsList != null && resultsList.size() >0)
                count = (Integer) resultsList.get(0);
        } catch (SQLException Ex) {
            Log.e(TAG, "exception", Ex);
            count = INVALID_COUNT;
        }
        return count;

    }
/**
 * Builds only the SQL text; the bound values go into a list that is then dropped.
 */
private String getSelectSQLQuery(CallSearchDTO complaintSearchDTO) {
    return getSelectSQLQuery(complaintSearchDTO, new ArrayList<String>());
}

private String quoteIdentifier(String name) {
    StringBuilder quoted = new StringBuilder();
    // Splits on dots, keeping empty parts, then quotes each part and doubles any embedded quotes:
    // cs.activityTime becomes "cs"."activityTime" and a"b becomes "a""b".
    for (String part : name.trim().split("\\.", -1)) {
        if (quoted.length() > 0) {
            quoted.append('.');
        }
        quoted.append('"').append(part.trim().replace("\"", "\"\"")).append('"');
    }
    return quoted.toString();
}

private String getSelectSQLQuery(CallSearchDTO complaintSearchDTO, List<String> arguments) {
    StringBuilder sql = new StringBuilder(
            "select count(*) from complaint c, complaintworkflow cw, complaintactivity cs, complaintschedule cc"
                    + " WHERE c.workflowId = cw.id AND cs.complaintId = c.id AND cc.complaintId = c.id ");

    if(complaintSearchDTO.getCwf() != null){
        // The workflow id is written into the text rather than bound as an argument.
        sql.append(" AND c.workflowId=").append(complaintSearchDTO.getCwf().getId());
    }

    if(complaintSearchDTO.getWorkflowEntityName() != null && !complaintSearchDTO.getWorkflowEntityName().equals("")) {
        sql.append(" AND cw.entityNames = ? ");
        arguments.add(complaintSearchDTO.getWorkflowEntityName());
    }
    if(complaintSearchDTO.getStatuses() != null && complaintSearchDTO.getStatuses().size()>0) {
        StringBuilder statusSQL = new StringBuilder("");
        // Blank entries are skipped and the rest are ORed inside one bracket: ["Open", "",
        // "Closed"] adds ( cs.status=? OR cs.status=?) with Open and Closed bound; if every entry
        // is blank, no status clause is added.
        for(String status : complaintSearchDTO.getStatuses()) {
            if(status!=null && !status.equals("")) {
                if(statusSQL.length() == 0)
                {
                    statusSQL.append(" AND ( ");
                }else
                {
                    statusSQL.append(" OR ");
                }
                statusSQL.append("cs.status=?");
                arguments.add(status);
            }
        }
        if(statusSQL.length() > 0) {
            sql.append(statusSQL.toString()).append(") ");
        }
    }else if(complaintSearchDTO.getStatus() != null && !complaintSearchDTO.getStatus().equals("")) {
        sql.append(" AND cs.status=?");
        arguments.add(complaintSearchDTO.getStatus());
    }

    if(complaintSearchDTO.getAssignee() != null && !complaintSearchDTO.getAssignee().equals("")) {
        sql.append(" AND cc.assigneeExternalId=?");
        arguments.add(complaintSearchDTO.getAssignee());
    }

    if(complaintSearchDTO.getFromDate() != null) {
        if(complaintSearchDTO.getToDate() != null) {
            // Two dates give an inclusive BETWEEN, a single date gives >= or <=, and each date is
            // formatted by DateUtil before binding.
            sql.append(" AND  cs.activityTime BETWEEN ?").append(" AND").append(" ?");
            arguments.add(DateUtil.getDbDateTimeToString(complaintSearchDTO.getFromDate()));
            arguments.add(DateUtil.getDbDateTimeToString(complaintSearchDTO.getToDate()));
        }else {
            sql.append(" AND  cs.activityTime >= ?");
            arguments.add(DateUtil.getDbDateTimeToString(complaintSearchDTO.getFromDate()));
        }
    }else {
        if(complaintSearchDTO.getToDate() != null) {
            sql.append(" AND  cs.activityTime <= ?");
            arguments.add(DateUtil.getDbDateTimeToString(complaintSearchDTO.getToDate()));
        }
    }

    if(complaintSearchDTO.getOrderBy() != null) {
        // The order column is quoted through quoteIdentifier and is always sorted descending.
        sql.append(" order by ").append(quoteIdentifier(complaintSearchDTO.getOrderBy())).append(" DESC");
    }
    Log.d(TAG, "SQL : " + sql.toString());

    return sql.toString();

    }
}
