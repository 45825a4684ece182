/*
 * Completes a punch attendance sync after the server accepts it. For a response containing
 * errorCode 200, it reads the server's attendance id and stores the context's PunchAttendance as
 * clean with that id and the sync time. For OUT punches it also updates stored OUT records that
 * carry the same server id. For IN punches it re-links the attendance's attachment to the server
 * id and uploads it. Other responses are ignored, and every exception is only printed.
 */
package com.ralmevex.android.domain.handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PunchResponseHandler implements ResponseHandler {

    private static AttendanceRepository repository = AttendanceRepository.getInstance();
    private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder ;
    private static final AttachmentsRepository attachmentRespository = AttachmentsRepository.getInstance();
    private static AttachmentsService attachmentService = AttachmentsServiceImpl.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();
    @Override
    public void processResponse(String response, HandlerContext handlerContext) {

        if(response != null){
            // Success is found by substring match; any other code leaves the attendance dirty and
            // unchanged, so it is still pending sync.
            if(response.toString().contains("<errorCode>200</errorCode>")) {
                try {
                    builder = factory.newDocumentBuilder();
                    // This parsed id becomes the attendance's server id and, for IN punches, the
                    // attachment's entity id.
                    int attendanceId = XmlUtil.parsePunchInResponse(response);
                    Date currentDate = new Date();

                    // The context model must be the PunchAttendance that was sent; it is updated
                    // in place and saved through the repository.
                    PunchAttendance attendance = (PunchAttendance)handlerContext.getModel();
                    attendance.setDirty(false);
                    // One Date instance is shared, so the attendance and every OUT record updated
                    // below get the same sync time.
                    attendance.setSyncDateTime(currentDate);
                    attendance.setServerId(attendanceId);
                    repository.update(attendance);
                    // For an OUT punch, only stored OUT attendances already carrying this server id
                    // get this server id and sync time. Their dirty flags are left as they were.
                    if(attendance.getPunchType().equalsIgnoreCase("OUT")){
                        List<PunchAttendance>punchAttendances= attendanceRepository.getAllByPunchType(attendance.getPunchType());
                        for(PunchAttendance attendance1:punchAttendances){
                            if(!Objects.equals(attendance1.getServerId(), attendance.getServerId())){
                                continue;
                            }
                            attendance1.setServerId(attendanceId);
                            attendance1.setSyncDateTime(currentDate);
                            repository.update(attendance1);
                        }
                    }
                    Log.e("TestLog","attendance recorded "+attendanceId);
                    // The IN test is a case-sensitive contains, unlike the case-insensitive OUT
                    // test above.
                    if(attendance!=null&&attendance.getPunchType().contains("IN")){
                        //read the record from DB
                        Attachments attachments = attachmentRespository.getSingleEntityByProperty("id",attendance.getAttachmentTableId());
                        if(attachments!=null){
                            // The attachment is pointed at the server attendance id and marked
                            // dirty, saved locally first and then sent to the server.
                            attachments.setEntityId(attendanceId);
                            attachments.setDirty(true);
                            attachmentService.save(attachments);
                            attachmentService.saveToServer(attachments);
                        }
                    }
                } catch (ParserConfigurationException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (SAXException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

    }

}
