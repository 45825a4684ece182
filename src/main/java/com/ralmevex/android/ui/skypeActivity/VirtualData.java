/*
 * Builds the grouped list behind a two-level view, and supplies two time helpers. getData walks
 * every assistance level from one repository and keeps a level only when the support-ids
 * repository holds an entry for its id. Each kept level becomes a RecViewModel row with type 0,
 * the level name, and that level's support entries as children. getTime formats the current clock
 * time, and getTiming turns a time string in either of two patterns back into milliseconds.
 */
package com.ralmevex.android.ui.skypeActivity;

import com.ralmevex.android.domain.model.VirtualAssistanceLevel;
import com.ralmevex.android.domain.repository.VirtualSupportLevelRepository;
import com.ralmevex.android.domain.repository.VirtualSupportidsRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class VirtualData {

    public static VirtualSupportLevelRepository repository = VirtualSupportLevelRepository.getInstance();
    private static VirtualSupportidsRepository virtualSupportidsRepository = VirtualSupportidsRepository.getInstance();

    /**
     * Returns null when there are no levels at all, but an empty list when levels exist and none
     * has a support entry, so callers must handle both cases.
     */
    public static ArrayList<RecViewModel> getData() {
        ArrayList<RecViewModel> listmodel = new ArrayList<>();
        listmodel.clear();
        RecViewModel mobj = null;
        if (repository.getAllVirtualLevels().size() > 0) {
            for (VirtualAssistanceLevel module : repository.getAllVirtualLevels()) {
                if (virtualSupportidsRepository.getVirtualAssistanceSupportById(module.getId()) != null) {
                    ArrayList<Social> subList = getChildData(module.getId());
                    mobj = new RecViewModel(0, module.getName(), subList);
                    listmodel.add(mobj);
                }
            }

        } else {
            listmodel = null;
        }
        return listmodel;
    }

    /**
     * Fetches the child rows for one level straight from the support-ids repository, keyed by the
     * level id.
     */
    private static ArrayList<Social> getChildData(int virtualAssistaceId) {
        ArrayList<Social> temp = virtualSupportidsRepository.getAllVirtualSupportIds(virtualAssistaceId);
        return temp;
    }

    public static String getTime() {
        // The "h:mm a" pattern uses the default locale, so 14:05 gives "2:05 PM" with the AM/PM
        // marker in that locale's form.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        Calendar cal = Calendar.getInstance();
        String strDate = sdf.format(cal.getTime());
        return strDate;
    }

    public static long getTiming(String mTime) {
        // The two parsers are tried in order, so "14:30" matches "HH:mm" and "2:30 PM" matches
        // "h:mm a".
        final DateTimeParser parsers[] = {
                DateTimeFormat.forPattern("HH:mm").getParser(),
                DateTimeFormat.forPattern("h:mm a").getParser()};
        // A null printer makes this formatter parse-only, and a string matching neither pattern
        // throws IllegalArgumentException.
        final DateTimeFormatter dateFormatter = new DateTimeFormatterBuilder().append(null,
                parsers).toFormatter();

        DateTime dateTime = dateFormatter.parseDateTime(mTime);
        // Only time fields are parsed and the date comes from the formatter's defaults, so these
        // values only compare meaningfully with other times parsed here.
        return dateTime.getMillis();
    }
}
